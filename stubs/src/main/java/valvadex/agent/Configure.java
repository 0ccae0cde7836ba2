package valvadex.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import valvadex.agent.conf.ConfMTrace;
import valvadex.agent.conf.ConfTrace;
import valvadex.lang.conf.ConfObserver;

/** Stand-in for the valvadex agent: Java properties from -Dvalvadex.config, else valvadex.conf, read again whenever the file changes. */
public class Configure {
	private static Configure instance;
	private final File file = new File(System.getProperty("valvadex.config", "valvadex.conf"));
	private long modified = -1;
	private volatile Properties props = new Properties();

	public static synchronized Configure getInstance() {
		if (instance == null) {
			instance = new Configure();
			instance.reload();
			new Timer("valvadex-conf", true).schedule(new TimerTask() {
				public void run() {
					if (instance.reload()) {
						ConfObserver.run();
					}
				}
			}, 1000, 1000);
		}
		return instance;
	}

	private boolean reload() {
		long changed = file.lastModified();
		if (changed == modified) {
			return false;
		}
		modified = changed;
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			// no file: every setting keeps its default
		}
		props = p;
		fill(ConfMTrace.class);
		fill(ConfTrace.class);
		System.out.println("[valvadex] configuration read from " + file);
		return true;
	}

	private void fill(Class<?> conf) {
		for (Field f : conf.getFields()) {
			String v = props.getProperty(f.getName());
			try {
				if (v != null) {
					Class<?> t = f.getType();
					f.set(null, t == int.class ? Integer.valueOf(v.trim()) : t == boolean.class ? Boolean.valueOf(v.trim())
							: t == String.class ? v : new ConfTrace.StringSet(v));
				}
			} catch (Exception e) {
				Logger.println(f.getName(), e);
			}
		}
	}

	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(props.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean getBoolean(String key, boolean def) {
		String v = props.getProperty(key);
		return v == null ? def : Boolean.parseBoolean(v.trim());
	}
}
