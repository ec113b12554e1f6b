/*
 * Stores downloaded files in a content-keyed cache under the updater directory of the cache
 * location, keyed by name, byte size and hash. Lookups and inserts both build their path through
 * getCachePath, which creates the cache root on demand and rejects any key whose resolved path
 * leaves that root. Inserts compute the file's hash and refuse a mismatch before copying, so an
 * entry's hash directory matches its contents.
 */
package updater.app;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import location.Location;
import location.LocationSource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.Hashes;

public class FileCacheImpl implements FileCache {
	final Logger log = LoggerFactory.getLogger(getClass());

	private LocationSource location;

	@Inject
	public FileCacheImpl(LocationSource location) {
		this.location = location;
	}

	@Override
	public File getCachedFile(String name, long size, String hash) {
		File path = getCachePath(name, size, hash);
		// A null result is the cache-miss signal; it means no entry exists for this exact name,
		// size and hash.
		if (!path.exists())
			return null;
		return path;
	}

	private File getCachePath(String name, long size, String hash) {
		File cacheRoot = new File(location.resolve(Location.CACHE), "updater");
		if (!cacheRoot.exists())
			cacheRoot.mkdirs();
		// For name=a.jar, size=1024, hash=h the entry is updater/a.jar/1024/h/a.jar, so the same
		// name with different contents lands in a separate directory.
		String sub = String.format("%s/%d/%s/%s", name, size, hash, name);
		File result = new File(cacheRoot, sub);
		try {
			// Canonical paths resolve any .. in name or hash; appending the separator also rules
			// out a sibling directory whose name merely starts with the root's name.
			if (!result.getCanonicalPath().startsWith(cacheRoot.getCanonicalPath() + File.separator))
				throw new IllegalArgumentException(String.format("Invalid cache entry name=%s hash=%s", name, hash));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	@Override
	public void addToCache(String name, File file, String checkHash) {
		if (!file.exists() || !file.isFile())
			throw new IllegalArgumentException(String.format("File does not exist %s", file.getAbsolutePath()));
		
		// The key uses the file's actual length, so a later lookup with a declared size finds this
		// entry only when both sizes are equal.
		File path = getCachePath(name, file.length(), checkHash);
		if (path.exists())
			throw new IllegalArgumentException(String.format("File already in cache not exist %s", name));
			
		// Hashing runs only after the duplicate check, so an existing entry is rejected without
		// reading the file.
		String hash = Hashes.computeHash(file);
		
		if (!hash.equals(checkHash)) {
			throw new IllegalArgumentException(String.format("Hash does not match name=%s actual=%s expected=%s", name, hash, checkHash));
		}
		
		log.info("Adding to cache {}", name);
		try {
			FileUtils.copyFile(file, path);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
