package com.brinoria.idetic.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Manages the allocation of resources.
 */
public class ResourceManager {
	/**
	 * The texture cache:  Key is the resource file path without extensions <br/>
	 * Value is the actual texture.
	 */
	private final HashMap<String, Texture> textureMap = new HashMap<String, Texture>();
	/**
	 * The font cache:  Key is the resource file path without extensions <br/>
	 * Value is the actual bitmap font.
	 */
	private final HashMap<String, BitmapFont> fontMap = new HashMap<String, BitmapFont>();
	/**
	 * The sound cache:  Key is the resource file path without extensions <br/>
	 */
	private final HashMap<String, Sound> soundMap = new HashMap<String, Sound>();
	/**
	 * The music cache:  Key is the resource file path without extensions <br/>
	 */
	private final HashMap<String, Music> musicMap = new HashMap<String, Music>();
	/**
	 * Default constructor.
	 */
	public ResourceManager() {
		super();
	}
	/**
	 * Caches all of the resources from the archive provided.
	 * @param arc The resource archive to cache from.
	 */
	public void cache(ResourceArchive arc) {
		// Each of the four folders is handled on its own, so a missing or wrong folder only skips
		// that resource kind.
		Application app = Gdx.app;
		app.log("Idetic debug", "Caching contents of the archive - " + arc.getName());
		
		FileHandle fHandle;
		//cache the textures
		try {
			//see if a file exists for it
			fHandle = arc.getFile("images", Files.FileType.Internal);
			//if a file was found but wasn't a directory log it
			if (fHandle.isDirectory()) {
				// An empty prefix means top-level files are keyed by bare name, for example
				// images/Idetic.png is stored as "Idetic".
				cacheTextures(fHandle, "");
			} else {
				app.log("Idetic error", "An \"" + "images" + "\" file was found in the archive - " + arc.getName() + " but it was not a directory. Skipping image caching.");
			}
		} catch (FileNotFoundException e) {
			app.log("Idetic debug", "An \"" + "images" + "\" folder was not found in the archive - " + arc.getName());
		}
		//cache the fonts
		try {
			//see if a file exists for it
			fHandle = arc.getFile("fonts", Files.FileType.Internal);
			//if a file was found but wasn't a directory log it
			if (fHandle.isDirectory()) {
				cacheFonts(fHandle, "");
			} else {
				app.log("Idetic error", "An \"" + "fonts" + "\" file was found in the archive - " + arc.getName() + " but it was not a directory. Skipping font caching.");
			}
		} catch (FileNotFoundException e) {
			app.log("Idetic debug", "An \"" + "fonts" + "\" folder was not found in the archive - " + arc.getName());
		}
		//cache the sounds
		try {
			//see if a file exists for it
			fHandle = arc.getFile("sounds", Files.FileType.Internal);
			//if a file was found but wasn't a directory log it
			if (fHandle.isDirectory()) {
				cacheSounds(fHandle, "");
			} else {
				app.log("Idetic error", "An \"" + "sounds" + "\" file was found in the archive - " + arc.getName() + " but it was not a directory. Skipping sound caching.");
			}
		} catch (FileNotFoundException e) {
			app.log("Idetic debug", "An \"" + "sounds" + "\" folder was not found in the archive - " + arc.getName());
		}
		//cache the music
		try {
			//see if a file exists for it
			fHandle = arc.getFile("music", Files.FileType.Internal);
			//if a file was found but wasn't a directory log it
			if (fHandle.isDirectory()) {
				cacheMusic(fHandle, "");
			} else {
				app.log("Idetic error", "An \"" + "music" + "\" file was found in the archive - " + arc.getName() + " but it was not a directory. Skipping music caching.");
			}
		} catch (FileNotFoundException e) {
			app.log("Idetic debug", "An \"" + "music" + "\" folder was not found in the archive - " + arc.getName());
		}
	}
	/**
	 * Purges all known resources and unloads any known cached textures/fonts.  This should only be done when shutting down
	 * the application or the textures/fonts will need to be cached again with {@link ResourceManager#cache(ResourceArchive)}
	 */
	public void purge() {
		//release all of the textures
		Iterator<Texture> textureItr = this.textureMap.values().iterator();
		// Each resource is disposed before the map is cleared; clearing first would drop the only
		// references and leave the native resources allocated.
		while(textureItr.hasNext()) {
			textureItr.next().dispose();
		}
		this.textureMap.clear();
		//release all of the fonts
		Iterator<BitmapFont> fontItr = this.fontMap.values().iterator();
		while(fontItr.hasNext()) {
			fontItr.next().dispose();
		}
		this.fontMap.clear();
		//release all of the sounds
		Iterator<Sound> soundItr = this.soundMap.values().iterator();
		while(soundItr.hasNext()) {
			soundItr.next().dispose();
		}
		this.soundMap.clear();
		//release all of the music files
		Iterator<Music> musicItr = this.musicMap.values().iterator();
		while(musicItr.hasNext()) {
			musicItr.next().dispose();
		}
		this.musicMap.clear();
	}
	/**
	 * Caches the textures.
	 * @param dirHandle The directory to load textures from.
	 * @param sRelPath The relative path to load from.  This is used for sub folders.
	 */
	private void cacheTextures(FileHandle dirHandle, String sRelPath) {
		Application app = Gdx.app;
		app.log("Idetic debug", "Caching textures from folder " + "images" + "/" + sRelPath);
		FileHandle[] files = dirHandle.list();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// The prefix holds the whole path below images/, so images/a/b/x.png is keyed
				// "a/b/x".
				cacheTextures(files[i], sRelPath + files[i].name() + "/");
			} else {
				//cache it
				app.log("Idetic debug", "   - Loading texture " + files[i].name());
				// Every non-folder file is loaded as a texture with no extension check, so a file
				// that is not an image here will make the Texture constructor fail.
				this.textureMap.put(sRelPath + files[i].nameWithoutExtension(), new Texture(files[i]));
			}
		}
	}
	/**
	 * Caches the fonts.
	 * @param dirHandle The directory to load fonts from.
	 * @param sRelPath The relative path to load from.  This is used for sub folders.
	 */
	private void cacheFonts(FileHandle dirHandle, String sRelPath) {
		Application app = Gdx.app;
		app.log("Idetic debug", "Caching fonts from folder " + "fonts" + "/" + sRelPath);
		FileHandle[] files = dirHandle.list();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				cacheFonts(files[i], sRelPath + files[i].name() + "/");
			} else {
				//cache it
				if (files[i].extension().equalsIgnoreCase("fnt")) {
					app.log("Idetic debug", "   - Loading font " + files[i].name());
				    // Passing false means the font is not flipped vertically, so its y axis points
				    // up.
				    this.fontMap.put(sRelPath + files[i].nameWithoutExtension(), new BitmapFont(files[i], false));
				}
			}
		}
	}
	/**
	 * Caches the sounds.
	 * @param dirHandle The directory to load sounds from.
	 * @param sRelPath The relative path to load from.  This is used for sub folders.
	 */
	private void cacheSounds(FileHandle dirHandle, String sRelPath) {
		Application app = Gdx.app;
		app.log("Idetic debug", "Caching sounds from folder " + "sounds" + "/" + sRelPath);
		FileHandle[] files = dirHandle.list();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				cacheSounds(files[i], sRelPath + files[i].name() + "/");
			} else {
				//cache it
				app.log("Idetic debug", "   - Loading sounds " + files[i].name());
				// As with textures, every file is loaded and files with the same name but
				// different extensions replace each other under one key.
				this.soundMap.put(sRelPath + files[i].nameWithoutExtension(), Gdx.app.getAudio().newSound(files[i]));
			}
		}
	}
	/**
	 * Caches the music files.
	 * @param dirHandle The directory to load music files from.
	 * @param sRelPath The relative path to load from.  This is used for sub folders.
	 */
	private void cacheMusic(FileHandle dirHandle, String sRelPath) {
		Application app = Gdx.app;
		app.log("Idetic debug", "Caching music from folder " + "music" + "/" + sRelPath);
		FileHandle[] files = dirHandle.list();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				cacheMusic(files[i], sRelPath + files[i].name() + "/");
			} else {
				//cache it
				app.log("Idetic debug", "   - Loading music files " + files[i].name());
				// Music handles are stored but never started here; callers play them when they
				// need them.
				this.musicMap.put(sRelPath + files[i].nameWithoutExtension(), Gdx.app.getAudio().newMusic(files[i]));
			}
		}
	}
	/**
	 * Gets the requested texture.
	 * @param relPath The path to the texture relative to the images folder, without extension. For example "Idetic.png" in the
	 * images folder is accessed using the argument "Idetic" without quotes.
	 * @return The cached texture, or null if none is cached under that path.
	 */
	public Texture getTexture(String relPath) {
		// The key has no extension and uses "/" between folder names; a miss returns null.
		return this.textureMap.get(relPath);
	}
	/**
	 * Gets the requested font.
	 * @param relPath The path to the font relative to the fonts folder, without extension. For example "BadFont.fnt" in the
	 * fonts folder is accessed using the argument "BadFont" without quotes.
	 * @return The cached font, or null if none is cached under that path.
	 */
	public BitmapFont getFont(String relPath) {
		return this.fontMap.get(relPath);
	}
	/**
	 * Gets the requested sound.
	 * @param relPath The path to the sound relative to the sounds folder, without extension.
	 * @return The cached sound, or null if none is cached under that path.
	 */
	public Sound getSound(String relPath) {
		return this.soundMap.get(relPath);
	}
	/**
	 * Gets the requested music file.
	 * @param relPath The path to the music file relative to the music folder, without extension.
	 * @return The cached music, or null if none is cached under that path.
	 */
	public Music getMusic(String relPath) {
		return this.musicMap.get(relPath);
	}
}
