package com.brinoria.idetic.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The config for the groups game. This class is also responsible for persisting the save game config.
 */
public class GroupsGameConfig {
	/**
	 * The name of the player.
	 */
	public String playerName = "default";
	/**
	 * The current points of the player.
	 */
	public long points;
	/**
	 * The current level of the player.
	 */
	public int level;
	/**
	 * A value indicating whether or not the player is currently in a game.
	 */
	public boolean isPlaying;
	/**
	 * The currently elapsed time in the game.
	 */
	public long timeElapsed;
	/**
	 * The type of game the player is in.
	 */
	public int gameType;
	/**
	 * A value indicating whether or not the player is currently in a game over state.
	 */
	public boolean gameOver;
	/**
	 * A value indicating whether sounds are to be played or not.
	 */
	public boolean playSounds;
	/**
	 * A value indicating whether openfeint is to be used or not.
	 */
	public boolean openFeint;
	/**
	 * Value indicating whether to show or hide the open feint game feed.
	 */
	public boolean gameFeed;
	/**
	 * Default constructor.
	 */
	public GroupsGameConfig() {
		// reset() leaves playSounds, openFeint and gameFeed untouched, so the defaults for those
		// three are set here and only here.
		reset();
		this.playSounds = true;
		this.openFeint = true;
		this.gameFeed = true;
	}
	/**
	 * Saves the config to the external storage. The file is written even if the folder could not be created.
	 */
	public void save() {
		try {
			//try to create the folder
			Gdx.files.external(getPath()).mkdirs();
		} catch (Exception e) {
			Gdx.app.log("Idetic error", "Could not create save path. - " + e.getMessage());
		}
		// The file lives under the player's folder, so changing playerName before save() or read()
		// points both at a different file.
		FileHandle fHandle = Gdx.files.external(getPath() + "/ggame.cfg");
		OutputStream fStream = null;
		try {
			// Passing false truncates the file, so each save replaces the previous contents
			// instead of appending to them.
			fStream = fHandle.write(false);
			// The field order written here is the file format and must match read() exactly,
			// because the values carry no names or markers.
			DataOutputStream oStream = new DataOutputStream(fStream);
			//write the points
			oStream.writeLong(this.points);
			//write the level
			oStream.writeInt(this.level);
			//write the playing flag
			oStream.writeBoolean(this.isPlaying);
			//write the time elapsed
			oStream.writeLong(this.timeElapsed);
			//the game type
			oStream.writeInt(this.gameType);
			//write the game over flag
			oStream.writeBoolean(this.gameOver);
			//write the play sounds flag
			oStream.writeBoolean(this.playSounds);
			//write the open feint flag
			oStream.writeBoolean(this.openFeint);
			//write the gamefeed flag
			oStream.writeBoolean(this.gameFeed);
		} catch (Exception e) {
			Gdx.app.log("Idetic error", "Could not write config file. -" + e.getMessage());
		} finally {
			// Closing the underlying stream is enough here because DataOutputStream does no
			// buffering of its own.
			if (fStream != null) {
				try {
					fStream.close();
				} catch (Exception ce) {
					Gdx.app.log("Idetic error", "Could not close the config file. - " + ce.getMessage());
				}
			}
		}
	}
	/**
	 * Reads the config from the external storage.
	 * @return A value indicating whether or not the config was read successfully.
	 */
	public boolean read() {
		// A missing file, a short file or a failed open all land in the catch block and make this
		// method return false.
		FileHandle fHandle = Gdx.files.external(getPath() + "/ggame.cfg");
		InputStream fStream = null;
		boolean bConfigFileFound = true;
		try {
			fStream = fHandle.read();
			// Fields are read in the same order save() writes them; if the file ends early, the
			// fields read before that point keep their new values and the rest keep their old
			// ones.
			DataInputStream iStream = new DataInputStream(fStream);
			//read the points
			this.points = iStream.readLong();
			//read the level
			this.level = iStream.readInt();
			//read the playing flag
			this.isPlaying = iStream.readBoolean();
			//read the time elapsed
			this.timeElapsed = iStream.readLong();
			//the game type
			this.gameType = iStream.readInt();
			//read the game over flag
			this.gameOver = iStream.readBoolean();
			//read the play sounds flag
			this.playSounds = iStream.readBoolean();
			//read the openfeint flag
			this.openFeint = iStream.readBoolean();
			//read the gamefeed flag
			this.gameFeed = iStream.readBoolean();
		} catch (Exception e) {
			Gdx.app.log("Idetic error", "Could not read config file. -" + e.getMessage());
			//problem reading the file this is probably the first run
			bConfigFileFound = false;
		} finally {
			if (fStream != null) {
				try {
					fStream.close();
				} catch (Exception ce) {
					Gdx.app.log("Idetic error", "Could not close the config file after read. - " + ce.getMessage());
				}
			}
		}
		return bConfigFileFound;
	}
	/**
	 * Resets the configuration to new game values.  To clear the configuration call {@link GroupsGameConfig#reset()} and then {@link GroupsGameConfig#save()}
	 */
	public void reset() {
		// Only progress fields are cleared; gameType and the sound and feed settings survive a
		// reset.
		this.points = 0;
		this.level = 0;
		this.timeElapsed = 0;
		this.isPlaying = false;
		this.gameOver = false;
	}
	/**
	 * Gets the path of the configuration on the external storage.
	 * @return The path of the configuration on the external storage.
	 */
	public String getPath() {
		// The folder is relative to external storage and ends with playerName, so each player has
		// a separate config folder.
		return ".3dlogicsoftware/idetic/cfg/" + this.playerName;
	}
}
