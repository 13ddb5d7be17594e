// Stand-in for the JD trade SDK's action callback.
package com.kepler.jd.Listener;

public interface ActionCallBck {

    boolean onDateCall(int code, String data);

    boolean onErrCall(int code, String msg);
}
