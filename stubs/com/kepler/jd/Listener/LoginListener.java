// Stand-in for the JD trade SDK's sign-in listener.
package com.kepler.jd.Listener;

public interface LoginListener {

    void authSuccess(Object result);

    void authFailed(int code);
}
