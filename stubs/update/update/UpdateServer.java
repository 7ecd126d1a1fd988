// Update-server stand-in: a plain FTP server (Apache FtpServer) on port 21 of the setting
// update.host, one user with the app's login (Constants.Net), its home the folder the run fills
// with the version file and the update sets. The update server that the app asks is not rebuilt.
package update;

import com.lanlavia.zxufo.Constants;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class UpdateServer implements Closeable {
    private final FtpServer server;

    /** java update.UpdateServer folder: serves the folder on update.host until stopped. */
    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : ".");
        UpdateServer server = new UpdateServer(Constants.Net.FTP_HOST_NAME, folder);
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("update server on " + Constants.Net.FTP_HOST_NAME + " serving " + folder.getAbsolutePath());
        Thread.currentThread().join();
    }

    public UpdateServer(String host, File folder) throws IOException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(Constants.Net.DEFAULT_FTP_PORT);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(host);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(Constants.Net.FTP_USER_NAME);
        user.setPassword(Constants.Net.FTP_PASSWORD);
        user.setHomeDirectory(folder.getPath());
        try {
            users.save(user);
            factory.setUserManager(users);
            server = factory.createServer();
            server.start();
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
