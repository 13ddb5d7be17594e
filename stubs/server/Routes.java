// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

/**
 * One area's calls. Every class {@code server.Routes*} implementing this is found at start and
 * asked to add its handlers, so an area adds a file and touches no other.
 */
public interface Routes {

    void register(Router router);
}
