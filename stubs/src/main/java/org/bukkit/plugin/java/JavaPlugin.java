// Stand-in for the Bukkit API (no registry serves it): a plugin, made by the host from its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin
{
	private Server server;
	private ClassLoader loader;
	private File configFile;
	private FileConfiguration config;
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final Logger logger = Logger.getAnonymousLogger();

	//The host's part: plugin.yml names the main class and the commands
	public static JavaPlugin load(final Server server, ClassLoader loader) throws ReflectiveOperationException, IOException
	{
		Map<?, ?> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		final String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.server = server;
		plugin.loader = loader;
		plugin.configFile = new File("plugins/" + name, "config.yml");
		Map<?, ?> commands = (Map<?, ?>) description.get("commands");
		if(commands != null)
		{
			for(Object command : commands.keySet())
			{
				plugin.commands.put((String) command, new PluginCommand());
			}
		}
		plugin.logger.setUseParentHandlers(false);
		plugin.logger.addHandler(new Handler() {
			public void publish(LogRecord record)
			{
				server.print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
			}

			public void flush() {}

			public void close() {}
		});
		return plugin;
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public Logger getLogger()
	{
		return logger;
	}

	public Server getServer()
	{
		return server;
	}

	public PluginCommand getCommand(String name)
	{
		return commands.get(name);
	}

	public void saveDefaultConfig()
	{
		if(!configFile.exists())
		{
			configFile.getParentFile().mkdirs();
			try (InputStream in = loader.getResourceAsStream("config.yml")) {
				Files.copy(in, configFile.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public FileConfiguration getConfig()
	{
		if(config == null)
		{
			// Only the file is read in this stub, with no defaults from the jar's config.yml, so a
			// missing key reads false, while Bukkit's getConfig adds the bundled config.yml as
			// defaults.
			config = new FileConfiguration(configFile);
		}
		return config;
	}
}
