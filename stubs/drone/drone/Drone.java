/*
 * The drone stand-in: a plain program playing the drone's camera module on device.host.
 */
package drone;

import java.io.IOException;

public class Drone {

    public static void main(String[] args) throws Exception {
        start(System.getProperty("device.host", "127.0.0.1"));
        Thread.currentThread().join();
    }

    public static void start(String host) throws IOException {
        V2Drone.start(host);
    }

    public static void stop() {
        V2Drone.stop();
    }
}
