package com.bririren.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One SFTP session with a server whose host key the user's ~/.ssh/known_hosts holds, logged in
 * with a user name and password. Upload and download change into the given folder first, so
 * later names are taken relative to it.
 */
public class SFTPUtil {

    private static final Log LOG = LogFactory.getLog(SFTPUtil.class);
    private static final int DEFAULT_PORT = 22;
    private final String username;
    private final String password;
    private final String host;
    private final int port;
    private Session session;
    private ChannelSftp sftp;

    /**
     * @param port the port, or -1 for the SSH default
     */
    public SFTPUtil(String username, String password, String host, int port) {
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port < 0 ? DEFAULT_PORT : port;
    }

    public void login() throws JSchException {
        final JSch jsch = new JSch();
        // The server's host key must stand in the user's known_hosts file, as for ssh.
        jsch.setKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts").getPath());
        session = jsch.getSession(username, host, port);
        session.setPassword(password);
        final Properties config = new Properties();
        config.put("StrictHostKeyChecking", "yes");
        session.setConfig(config);
        session.connect();
        sftp = (ChannelSftp) session.openChannel("sftp");
        sftp.connect();
        LOG.debug("sftp connected to " + host + ":" + port);
    }

    /**
     * Ends the session; calling it again does nothing.
     */
    public void logout() {
        if (sftp != null && sftp.isConnected()) {
            sftp.disconnect();
        }
        if (session != null && session.isConnected()) {
            session.disconnect();
        }
        sftp = null;
        session = null;
    }

    /**
     * Stores the stream as the file in the folder, replacing a file of that name.
     */
    public void upload(String directory, String fileName, InputStream input) throws SftpException {
        sftp.cd(directory);
        sftp.put(input, fileName);
    }

    /**
     * Copies the file of the folder to the local path.
     */
    public void download(String directory, String fileName, String localPath) throws SftpException {
        sftp.cd(directory);
        sftp.get(fileName, localPath);
    }

    /**
     * Whether the file exists, relative to the folder of the last upload or download.
     */
    public boolean fileExist(String fileName) throws SftpException {
        try {
            sftp.lstat(fileName);
            return true;
        } catch (SftpException ex) {
            if (ex.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return false;
            }
            throw ex;
        }
    }
}
