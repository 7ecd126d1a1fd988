// The drone stand-in: one plain program playing the drone's camera module on this machine, at the
// address given (the setting device.host). Each generation's part is started and stopped here.
package drone;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Drone {
    private static final List<Closeable> parts = new ArrayList<>();
    /** The first-generation part: command channel, live frames, SD card over FTP; V2Drone is the second. */
    public static V1Drone v1;

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : System.getProperty("device.host", "127.0.0.1");
        start(host);
        Runtime.getRuntime().addShutdownHook(new Thread(Drone::stop));
        System.out.println("drone stand-in on " + host);
        Thread.currentThread().join();
    }

    public static synchronized void start(String host) throws IOException {
        stop();
        try {
            v1 = add(new V1Drone(host));
            V2Drone.start(host);
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    public static synchronized void stop() {
        V2Drone.stop();
        for (Closeable part : parts) {
            try {
                part.close();
            } catch (IOException e) {
                System.err.println("drone: " + e);
            }
        }
        parts.clear();
    }

    private static <T extends Closeable> T add(T part) {
        parts.add(part);
        return part;
    }
}
