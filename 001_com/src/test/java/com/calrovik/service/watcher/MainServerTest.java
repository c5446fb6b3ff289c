/*
 * Builds a throwaway install tree in a temp directory, starts the watcher in it as a separate JVM,
 * and checks the watcher only through its info log and the ports of the services it launches.
 * startWatcher must lay out the config files, the start scripts and the WEB-INF link before the
 * process starts, because the watcher runs inside that tree. All tests share the one watcher, the
 * static home and the two ports. The database config is rewritten while the watcher runs. stop
 * ends the watcher and any service whose pid file exists under bin.
 */
package com.calrovik.service.watcher;

import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.commons.utils.KMinaClient;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The watcher, started as com.melterix.watcher.MainServer in a copy of the install tree, watches MariaDB, the web
 * application (started by the base class), the transform and the extractor service, which it starts through
 * install/bin/Start-Transform-Service.bat, Start-Extractor-Service.bat and the cmd.exe stand-in.
 */
public class MainServerTest extends KassWebTestBase
{
	/**
	 * Root of the copied tree; every path the watcher and the helpers below use is resolved
	 * against it.
	 */
	private static Path home;
	private static int transformPort;
	private static int extractorPort;
	private static Process watcher;

	@BeforeClass
	public static void startWatcher() throws Exception
	{
		home = Files.createTempDirectory("kass-watcher");
		// Each port is written into its service's config below, and the tests later probe the same
		// port.
		transformPort = freePort();
		extractorPort = freePort();
		Path webInf = new File("install/tomcat6.0/webapps/kass/WEB-INF").getAbsoluteFile().toPath();
		Files.createDirectories(home.resolve("tomcat6.0/webapps/kass/_CONFIG"));
		// Links the tree's WEB-INF to the real one, so the copied tree finds the installed classes
		// and libraries without copying them.
		Files.createSymbolicLink(home.resolve("tomcat6.0/webapps/kass/WEB-INF"), webInf);
		// The database starts out on 3306, so the MySQL check can report it running; the third
		// test moves it later.
		setDatabasePort(3306);
		// The connector port is the base class's port, where its web application runs, so the
		// Tomcat check finds it running.
		write("tomcat6.0/conf/server.xml", "<Server><Service><Connector port=\"" + port + "\"/></Service></Server>");
		// A short check period and all four watch flags on make the watcher check every service
		// often enough for the 60-try log wait.
		write("service/watcher-service/conf/server.xml", "<Server><CheckPeriod>1</CheckPeriod><IsWatchTomcat>true</IsWatchTomcat><IsWatchMysql>true</IsWatchMysql><IsWatchTransform>true</IsWatchTransform><IsWatchExtractor>true</IsWatchExtractor></Server>");
		write("service/transform-service/conf/server.xml", "<Server><Port>" + transformPort + "</Port></Server>");
		Files.createDirectories(home.resolve("service/extractor-service/conf"));
		// Copies the installed extractor config and swaps only its port text; if that file no
		// longer holds exactly <Port>30005</Port>, the replace changes nothing and the installed
		// port stays.
		Files.writeString(home.resolve("service/extractor-service/conf/server.xml"), Files.readString(new File("install/service/extractor-service/conf/server.xml").toPath()).replace("<Port>30005</Port>", "<Port>" + extractorPort + "</Port>"));
		Files.createDirectories(home.resolve("bin"));
		// The watcher launches the two services through these scripts, so they must be in the
		// tree's bin before it starts.
		for(String bat : new String[] { "Start-Transform-Service.bat", "Start-Extractor-Service.bat" }) Files.copy(new File("install/bin/" + bat).toPath(), home.resolve("bin/" + bat));
		Files.createDirectories(home.resolve("service/watcher-service/bin"));
		ProcessBuilder pb = new ProcessBuilder("java", "-cp", webInf + "/classes:" + webInf + "/lib/*", "com.melterix.watcher.MainServer");
		// The watcher runs from inside the tree, and waitForLog reads its log from
		// service/watcher-service/logs of the same tree.
		pb.directory(home.resolve("service/watcher-service/bin").toFile());
		// Putting the stubs directory first on PATH makes commands run by the scripts resolve
		// there before the system ones.
		pb.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		// Console output and errors go to watcher.out, which waitForLog adds to its failure
		// message.
		watcher = pb.redirectErrorStream(true).redirectOutput(home.resolve("watcher.out").toFile()).start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// destroy ends only the watcher process; the services it launched are ended below through
		// the pids recorded under bin.
		watcher.destroy();
		for(String title : new String[] { "Kass-Transform-Service", "Kass-Extractor-Service" })
		{
			Path pid = home.resolve("bin/" + title + ".pid");
			// A missing pid file means that service was never started; a pid whose process has
			// already exited gives an empty Optional and is skipped.
			if(Files.exists(pid)) ProcessHandle.of(Long.parseLong(Files.readString(pid).trim())).ifPresent(ProcessHandle::destroy);
		}
	}

	@Test
	public void startsTheStoppedTransformService() throws Exception
	{
		// The log line shows the watcher finished starting the transform service; the connect
		// check then confirms that something actually listens on its port.
		waitForLog("服务已启动完毕: 转换预览服务");
		assertTrue(KMinaClient.canConnect("127.0.0.1", transformPort));
	}

	@Test
	public void startsTheStoppedExtractorInItsOwnWindowAndGoesOnWatching() throws Exception
	{
		// Waiting for the start line and then the running line shows the watcher went on checking
		// after the launch rather than blocking on it.
		waitForLog("服务已启动完毕: 提取文字服务");
		waitForLog("检测到服务正在运行: 提取文字服务");
		// started by "start TITLE", which Stop-Extractor-Service.bat ends by that title
		assertTrue(Files.exists(home.resolve("bin/Kass-Extractor-Service.pid")));
	}

	@Test
	public void reportsTomcatAndMariadbRunningThenMariadbStopped() throws Exception
	{
		waitForLog("检测到服务正在运行: Tomcat服务");
		waitForLog("检测到服务正在运行: Mysql服务");
		// Port 0 lets the OS choose a port, and the socket is closed before the config is written;
		// the config is pointed at the port above it, where the test expects no database, so the
		// next check should log MySQL as not started.
		try(ServerSocket s = new ServerSocket(0))
		{
			setDatabasePort(s.getLocalPort() + 1);
		}
		waitForLog("检测到服务未启动: Mysql服务");
	}

	private static void setDatabasePort(int dbPort) throws Exception
	{
		// The MySQL check follows the port in this JDBC URL, which the third test relies on.
		write("tomcat6.0/webapps/kass/_CONFIG/model-database.xml", "<Database><DatabaseType>mysql</DatabaseType><JdbcDriver>com.mysql.jdbc.Driver</JdbcDriver>"
			+ "<JdbcUrl>jdbc:mysql://127.0.0.1:" + dbPort + "/kass?useSSL=false</JdbcUrl><UserName>kass</UserName><Password>kass</Password></Database>");
	}

	private static void write(String name, String xml) throws Exception
	{
		Files.createDirectories(home.resolve(name).getParent());
		// Writing to a .tmp sibling and moving it over with ATOMIC_MOVE keeps the running watcher
		// from reading a half-written file; where the file system cannot move atomically,
		// Files.move throws.
		Path tmp = home.resolve(name + ".tmp");
		Files.writeString(tmp, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
		Files.move(tmp, home.resolve(name), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	private static void waitForLog(String line) throws Exception
	{
		Path log = home.resolve("service/watcher-service/logs/watcher.info");
		// Polls once a second for at most 60 tries and rereads the whole log each time.
		for(int i = 0; i < 60; i++)
		{
			if(Files.exists(log) && Files.readString(log).contains(line)) return;
			Thread.sleep(1000);
		}
		// The failure message carries the whole info log (empty if it does not exist), followed by
		// the watcher's console output.
		throw new AssertionError("watcher.info has no \"" + line + "\":\n" + (Files.exists(log) ? Files.readString(log) : "") + Files.readString(home.resolve("watcher.out")));
	}
}
