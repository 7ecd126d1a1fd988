// Replacement of the device SDK's reply bean (com.jieli.lib.stream): one reply from the drone's
// command channel, a command number and its parameters.
package com.jieli.lib.stream.beans;

import java.io.Serializable;
import java.util.Arrays;

public class StateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String cmdNumber;
    private final String[] param;

    public StateInfo(String cmdNumber, String[] param) {
        this.cmdNumber = cmdNumber;
        this.param = param;
    }

    public String getCmdNumber() {
        return cmdNumber;
    }

    public String[] getParam() {
        return param;
    }

    @Override
    public String toString() {
        return "StateInfo{" + cmdNumber + " " + Arrays.toString(param) + "}";
    }
}
