// Stand-in for the Bukkit API's FileConfiguration: a YAML file read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
	public FileConfiguration(Map<String, Object> map, ConfigurationSection defaults) {
		super(map, defaults);
	}

	/** The YAML at url; empty when url is null. */
	public static FileConfiguration load(URL url, ConfigurationSection defaults) {
		Map<String, Object> map = null;
		if (url != null) {
			try (InputStream in = url.openStream()) {
				// A file whose top level is not a map fails here with a ClassCastException, where
				// Bukkit's YamlConfiguration throws InvalidConfigurationException.
				map = new Yaml().load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return new FileConfiguration(map == null ? new LinkedHashMap<>() : map, defaults);
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), new Yaml(options).dump(map));
	}
}
