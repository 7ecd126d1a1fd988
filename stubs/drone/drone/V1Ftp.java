// Drone stand-in, first generation: the SD card over FTP (Apache FtpServer) on port 21, one user
// with the app's login, its home a temporary folder holding a few small MJPEG .AVI recordings.
package drone;

import com.jieli.lib.stream.tools.AVIStreamer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

class V1Ftp implements Closeable {
    static final int PORT = 21;
    static final String USER = "FTPX";
    static final String PASSWORD = "<ftp-password>";
    static final int RECORDINGS = 3;

    final File sdCard;
    private final FtpServer server;

    V1Ftp(String host) throws IOException {
        sdCard = Files.createTempDirectory("drone-sd").toFile();
        for (int i = 1; i <= RECORDINGS; i++) {
            record(new File(sdCard, String.format("REC%04d.AVI", i)), i);
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(PORT);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(host);
        data.setPassivePorts("2310-2319");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(sdCard.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        try {
            users.save(user);
            factory.setUserManager(users);
            server = factory.createServer();
            server.start();
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    /** A recording of 2n seconds: moving-box frames at 5 fps with a tone. */
    private static void record(File target, int n) throws IOException {
        AVIStreamer avi = new AVIStreamer();
        File dir = Files.createTempDirectory("drone-rec").toFile();
        avi.configureVideo(5, 160, 120);
        avi.configureAudio(V1Stream.SAMPLE_RATE, 16, 1);
        avi.setFilePath(dir.getPath());
        avi.startRecording();
        for (int f = 0; f < 10 * n; f++) {
            byte[] jpeg = V1Stream.jpeg(160, 120, f);
            avi.addData(2, jpeg, jpeg.length);
            byte[] pcm = V1Stream.tone(V1Stream.SAMPLE_RATE / 5, f);
            avi.addData(1, pcm, pcm.length);
        }
        avi.release();
        File[] made = dir.listFiles();
        if (made == null || made.length != 1 || !made[0].renameTo(target)) {
            throw new IOException("could not record " + target);
        }
        dir.delete();
    }

    @Override
    public void close() throws IOException {
        server.stop();
        try (Stream<java.nio.file.Path> files = Files.walk(sdCard.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
