package com.calrovik.kfs.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Base64;

/**
 * STAND-IN for the remote file-storage (KFS) server, which this code does not hold. It answers
 * what the manager's connection test (PageOfFileStorageConfig) calls: POST /kfs/invoke/IsDir with
 * Tx_DirPath and "Authorization: BASIC base64(user:password)". A wrong account gets 401, IsDir
 * answers "true"/"false" for the folder under its root, any other method gets 500.
 * Run: java com.calrovik.kfs.server.KFSStandInServer port rootFolder user password
 */
public class KFSStandInServer extends Thread
{
	private ServerSocket server;
	private String root, user, password;

	public KFSStandInServer(int port, String root, String user, String password) throws Exception
	{
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.root = root;
		this.user = user;
		this.password = password;
		setDaemon(true);
	}

	public static void main(String[] args) throws Exception
	{
		KFSStandInServer s = new KFSStandInServer(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		s.setDaemon(false);
		s.start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void close() throws Exception
	{
		server.close();
	}

	public void run()
	{
		while (!server.isClosed())
		{
			try (Socket socket = server.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
				String[] requestLine = in.readLine().split(" ");
				String auth = "";
				int length = 0;
				for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine())
				{
					String name = line.substring(0, line.indexOf(':')).trim();
					String value = line.substring(line.indexOf(':') + 1).trim();
					if (name.equalsIgnoreCase("Authorization")) auth = value;
					if (name.equalsIgnoreCase("Content-Length")) length = Integer.parseInt(value);
				}
				char[] body = new char[length];
				for (int n = 0; n < length; n += in.read(body, n, length - n));
				String dirPath = null;
				for (String pair : new String(body).split("&"))
				{
					if (pair.startsWith("Tx_DirPath=")) dirPath = URLDecoder.decode(pair.substring("Tx_DirPath=".length()), "UTF-8");
				}

				int status;
				String answer;
				String expected = Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
				if (!auth.toUpperCase().startsWith("BASIC ") || !auth.substring(6).trim().equals(expected))
				{
					status = 401;
					answer = "Unauthorized";
				}
				else if (requestLine[1].equals("/kfs/invoke/IsDir") && dirPath != null)
				{
					status = 200;
					answer = String.valueOf(new File(root, dirPath).isDirectory());
				}
				else
				{
					status = 500;
					answer = "Unknown method: " + requestLine[1];
				}
				byte[] bytes = answer.getBytes("UTF-8");
				OutputStream out = socket.getOutputStream();
				out.write(("HTTP/1.1 " + status + " KFS\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				out.write(bytes);
				out.flush();
			}
			catch (Exception e)
			{
				if (!server.isClosed()) e.printStackTrace();
			}
		}
	}
}
