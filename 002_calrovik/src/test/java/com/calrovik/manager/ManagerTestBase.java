package com.calrovik.manager;

import com.calrovik.manager.utils._Global;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;

/**
 * Manager tests run the pages under the DISPLAY of an Xvfb, on a copy of the install tree's
 * settings, and answer every message box with its first button (OK / Yes), keeping the text.
 */
public abstract class ManagerTestBase
{
	protected static File installDir;
	protected static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private static Timer answerer;
	private static final Set<JOptionPane> seen = Collections.newSetFromMap(new WeakHashMap<JOptionPane, Boolean>());

	@BeforeClass
	public static void setUpInstallTree() throws Exception
	{
		File src = new File(System.getProperty("user.dir"), "install");
		installDir = Files.createTempDirectory("kass-install").toFile();
		String[] copied = { "tomcat6.0/conf", "tomcat6.0/webapps/kass/_CONFIG", "tomcat6.0/webapps/kass/_PACKAGE",
				"tomcat6.0/webapps/kass/_LANGUAGE", "tomcat6.0/webapps/kass/WEB-INF/web.xml", "service" };
		for (String path : copied)
		{
			copy(new File(src, path), new File(installDir, path));
		}
		for (String service : new String[] { "index", "extractor", "transform", "watcher" })
		{
			new File(installDir, "service/" + service + "-service/conf").mkdirs();
		}
		setInstallDir(installDir.getAbsolutePath().replace('\\', '/'));

		if (answerer == null)
		{
			answerer = new Timer(100, e -> {
				for (Window w : Window.getWindows())
				{
					JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class, null) : null;
					// answered on the tick after it is first seen: JOptionPane resets its value when the dialog's shown event comes
					if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE && !seen.add(pane))
					{
						messages.add(String.valueOf(pane.getMessage()));
						Object[] options = pane.getOptions();
						pane.setValue(options != null && options.length > 0 ? options[0] : Integer.valueOf(JOptionPane.YES_OPTION));
					}
				}
			});
			answerer.start();
		}
	}

	private static void copy(File from, File to) throws Exception
	{
		if (from.isDirectory())
		{
			for (File child : from.listFiles())
			{
				if (!child.getName().equals("lib") && !child.getName().equals("logs"))
				{
					copy(child, new File(to, child.getName()));
				}
			}
		}
		else if (from.isFile())
		{
			to.getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** points the manager (_Global.getInstallDir) at another install tree; returns the one it pointed at */
	public static Object setInstallDir(Object dir) throws Exception
	{
		Field f = _Global.class.getDeclaredField("m_InstallDir");
		f.setAccessible(true);
		Object before = f.get(null);
		f.set(null, dir);
		return before;
	}

	public static String path(String relative)
	{
		return new File(installDir, relative).getAbsolutePath();
	}

	/** the first component of the type (with the text, when given) inside c */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Component c, Class<T> type, String text)
	{
		if (type.isInstance(c) && (text == null
				|| (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				|| (c instanceof JTextComponent && text.equals(((JTextComponent) c).getText()))))
		{
			return (T) c;
		}
		if (c instanceof Container)
		{
			for (Component child : ((Container) c).getComponents())
			{
				T t = find(child, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** every text field inside c, in the order they were laid out */
	protected static List<JTextComponent> textFields(Component c, List<JTextComponent> list)
	{
		return all(c, JTextComponent.class, list);
	}

	/** every component of the type inside c, in the order they were laid out */
	@SuppressWarnings("unchecked")
	public static <T extends Component> List<T> all(Component c, Class<T> type, List<T> list)
	{
		if (type.isInstance(c)) list.add((T) c);
		else if (c instanceof Container) for (Component child : ((Container) c).getComponents()) all(child, type, list);
		return list;
	}

	/** the showing dialog (not a message box) with the title */
	protected static JDialog dialog(final String title) throws Exception
	{
		final JDialog[] found = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) found[0] = (JDialog) w;
			}
			return found[0] != null;
		});
		return found[0];
	}

	protected static void click(final AbstractButton button) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	/** the value of a field, static or of the object */
	public static Object field(Object obj, String name) throws Exception
	{
		Class<?> c = obj instanceof Class ? (Class<?>) obj : obj.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj instanceof Class ? null : obj);
	}

	/** calls a method without arguments, static or of the object */
	protected static Object call(Object obj, String name) throws Exception
	{
		Class<?> c = obj instanceof Class ? (Class<?>) obj : obj.getClass();
		java.lang.reflect.Method m = c.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(obj instanceof Class ? null : obj);
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(100);
		}
	}

	/** waits for the message box with the text and returns all messages since the last call */
	protected static String waitForMessage(final String text) throws Exception
	{
		waitFor(() -> String.join("\n", messages).contains(text));
		String all = String.join("\n", messages);
		messages.clear();
		return all;
	}
}
