package com.brinoria.idetic.utils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.FileNotFoundException;

/**
 * An archive configured for use in the standard filesystem.
 */
public class ResourceArchive implements Archive {

	/**
	 * The path to the archive.
	 */
	private final String path;
	/**
	 * Default constructor.
	 * @param sPath The path to the archive.
	 */
	public ResourceArchive(String sPath) {
		super();
		this.path = sPath;
	}
	/**
	 * There is nothing to open, so load and unload do no work for this archive.
	 */
	@Override
	public void load() throws FileNotFoundException {
		//do nothing for this archive
	}

	
	@Override
	public void unload() {
		//do nothing for this archive
	}

	@Override
	public FileHandle getFile(String fileName, Files.FileType type)
		throws FileNotFoundException {
		// The path is joined directly with the file name, so sPath must end with a separator, for
		// example "data/" plus "images" gives "data/images".
		return Gdx.files.internal(this.path + fileName);
	}

	@Override
	public String getName() {
		return this.path;
	}

}
