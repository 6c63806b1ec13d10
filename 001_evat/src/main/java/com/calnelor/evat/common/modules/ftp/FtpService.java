/*
 * Performs one FTP operation per call. Each public method opens a fresh client through connect(),
 * walks to the target directory with changeDirectory(), transfers or deletes the file, and
 * disconnects in finally. No client is shared between calls, so concurrent callers do not share
 * session state. Paths may mix / and \ separators, and missing directories are created only on
 * upload.
 */
package com.calnelor.evat.common.modules.ftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * FTP文件服务：上传、下载、删除
 */
@Service
public class FtpService {

    private static final Logger log = LoggerFactory.getLogger(FtpService.class);

    /**
     * Host, port and credentials fall back to the shown defaults when the ftp properties are
     * missing.
     */
    @Value("${ftp.host:127.0.0.1}")
    private String host;

    @Value("${ftp.port:2121}")
    private int port;

    @Value("${ftp.username:evat}")
    private String username;

    @Value("${ftp.password:evat123}")
    private String password;

    /**
     * @Desc 上传文件，目录不存在时逐级创建
     * @return 文件在FTP上的路径
     */
    public String uploadFile(String path, String fileName, InputStream inputStream) throws IOException {
        FTPClient ftpClient = connect();
        try {
            // create=true builds missing directories one level at a time, so a new path like a/b/c
            // exists before the file is stored.
            changeDirectory(ftpClient, path, true);
            // storeFile reports failure by returning false rather than throwing; it is turned into
            // an IOException carrying the server reply, so callers cannot miss it.
            if (!ftpClient.storeFile(fileName, inputStream)) {
                throw new IOException("FTP上传失败：" + ftpClient.getReplyString());
            }
            // FilenameUtils.concat uses the local system separator, so the returned path can
            // differ from the server's form; on a Windows host it contains backslashes.
            String remotePath = FilenameUtils.concat(path, fileName);
            log.info("FTP上传成功：{}", remotePath);
            return remotePath;
        } finally {
            // Runs even when storing throws, so the connection is always released. The input
            // stream is not closed here, because the caller owns it.
            disconnect(ftpClient);
        }
    }

    /**
     * @Desc 上传文件，文件名为空时使用上传文件自身的名称
     */
    public String uploadFile(String path, String fileName, MultipartFile file) throws IOException {
        // A blank fileName falls back to the client-supplied original file name.
        String name = StringUtils.isBlank(fileName) ? file.getOriginalFilename() : fileName;
        // try-with-resources closes the multipart stream after the transfer, because the
        // stream-based uploadFile leaves streams open.
        try (InputStream inputStream = file.getInputStream()) {
            return uploadFile(path, name, inputStream);
        }
    }

    /**
     * @Desc 下载文件到本地目录
     * @return 是否下载成功
     */
    public boolean downloadFile(String path, String fileName, String localDir) throws IOException {
        FTPClient ftpClient = connect();
        // The local copy keeps the remote file name and is written directly inside localDir.
        File localFile = new File(localDir, fileName);
        try {
            // create=false, so a missing remote directory returns false without creating anything
            // on the server or on local disk.
            if (!changeDirectory(ftpClient, path, false)) {
                log.info("FTP目录不存在：{}", path);
                return false;
            }
            // Makes sure localDir exists; if it already does, mkdirs just returns false and
            // nothing changes.
            localFile.getParentFile().mkdirs();
            boolean result;
            // The stream is closed before the result is checked, so a failed partial file can then
            // be deleted.
            try (OutputStream outputStream = new FileOutputStream(localFile)) {
                result = ftpClient.retrieveFile(fileName, outputStream);
            }
            if (!result) {
                log.info("FTP下载失败：{}", ftpClient.getReplyString());
                // Removes the empty or partial local file, so a false result does not leave a
                // truncated copy behind.
                localFile.delete();
            }
            return result;
        } finally {
            disconnect(ftpClient);
        }
    }

    /**
     * @Desc 删除文件，失败时抛出异常
     */
    public void removeFile(String path, String fileName) throws IOException {
        FTPClient ftpClient = connect();
        try {
            // Short-circuit: deleteFile is attempted only after the directory walk succeeds. A
            // missing directory and a refused delete both become an IOException carrying the last
            // reply.
            if (!changeDirectory(ftpClient, path, false) || !ftpClient.deleteFile(fileName)) {
                throw new IOException("FTP删除失败：" + ftpClient.getReplyString());
            }
        } finally {
            disconnect(ftpClient);
        }
    }

    private FTPClient connect() throws IOException {
        FTPClient ftpClient = new FTPClient();
        // Set before connecting, so non-ASCII directory and file names are sent as UTF-8.
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.connect(host, port);
        // Checks the greeting reply first, and login runs only if it was positive. Either failure
        // closes the socket before throwing, so no half-open client escapes.
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) || !ftpClient.login(username, password)) {
            String reply = ftpClient.getReplyString();
            disconnect(ftpClient);
            throw new IOException("FTP连接失败：" + reply);
        }
        // Passive mode makes the client open the data connection, and binary type keeps file bytes
        // unaltered; both apply to every transfer on this client.
        ftpClient.enterLocalPassiveMode();
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        return ftpClient;
    }

    /**
     * 逐级进入目录，路径分隔符可为 / 或 \
     */
    private boolean changeDirectory(FTPClient ftpClient, String path, boolean create) throws IOException {
        // An absolute path starts from the server root, while a relative one starts from the login
        // directory.
        if (StringUtils.startsWithAny(path, "/", "\\") && !ftpClient.changeWorkingDirectory("/")) {
            return false;
        }
        // Splitting on both separators drops empty segments, so "/a//b\c" walks a, then b, then c.
        for (String dir : StringUtils.split(path, "/\\")) {
            if (ftpClient.changeWorkingDirectory(dir)) {
                continue;
            }
            if (!create) {
                return false;
            }
            // Creates and enters one level at a time; failure of either step aborts with the full
            // requested path in the message.
            if (!ftpClient.makeDirectory(dir) || !ftpClient.changeWorkingDirectory(dir)) {
                throw new IOException("FTP创建目录失败：" + path);
            }
        }
        return true;
    }

    private void disconnect(FTPClient ftpClient) {
        try {
            if (ftpClient.isConnected()) {
                // logout is tried before the socket is closed. An IOException here is logged and
                // swallowed, so it never replaces the caller's result or exception.
                ftpClient.logout();
                ftpClient.disconnect();
            }
        } catch (IOException e) {
            log.error("FTP断开连接失败", e);
        }
    }
}
