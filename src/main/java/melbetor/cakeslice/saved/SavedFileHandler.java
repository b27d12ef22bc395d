/*
 * Keeps the best score for each game mode in a small text file named "score" in the app's files
 * directory. Access goes through one shared instance, made by load() and reached through get().
 * setMainActivity() must run once Logic can return the main activity: if no file exists, it writes
 * one with a zero for every ModeType and marks the run as a first game. Scores are stored one
 * after another as <NAME>value</NAME> pairs. getSavedScore() reads the text between a mode's tags,
 * and saveScoreToSaveFile() rewrites the whole file with the new value spliced in.
 */
package melbetor.cakeslice.saved;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.Logic.ModeType;
import melbetor.cakeslice.MainActivity;
import melbetor.cakeslice.debug.GLog;

public class SavedFileHandler {
	private static SavedFileHandler instance = null;

	public static void load() {
		// Calling load() again without destroy() in between throws, so only one instance exists at
		// a time.
		if (instance != null) throw new RuntimeException();
		instance = new SavedFileHandler();
	}

	public void destroy() {
		instance = null;
	}

	public static SavedFileHandler get() {
		if (instance == null) throw new RuntimeException();
		return instance;
	}

	public final String scoreSaveFileName;
	private boolean isFirstGame;

	private SavedFileHandler() {
		scoreSaveFileName = "score";
		isFirstGame = false;
		Log.d("csl", "loading SavedFileHandler...");
	}

	/**
	 * Needs Logic's main activity in place, because creating the file goes through its files
	 * directory and openFileForWrite.
	 */
	public void setMainActivity() {
		initScoreSaveFile();
	}

	public void setFirstGameStarted() {
		isFirstGame = false;
	}

	public boolean isFirstGame() {
		return isFirstGame;
	}

	private void initScoreSaveFile() {
		MainActivity mainActivity = Logic.get().getMainActivity();
		String dir = mainActivity.getFilesDir().getAbsolutePath();
		File scoreFile = new File(dir + '/' + scoreSaveFileName);
		// Only a missing file marks a first game; the flag stays true until setFirstGameStarted()
		// clears it.
		if (!scoreFile.isFile()) {
			isFirstGame = true;
			FileOutputStream fos = mainActivity.openFileForWrite(scoreSaveFileName);
			try {
				StringBuilder sb = new StringBuilder();
				for (ModeType modeType : ModeType.values()) {
					sb.append("<" + modeType.toString() + ">0</" + modeType.toString() + ">");
				}
				fos.write(sb.toString().getBytes());
				fos.close();
			} catch (Exception e) {
				GLog.d("initScoreSaveFile: " + e.getMessage());
			}
		}
	}

	public void saveScoreToSaveFile(int newMaxScore, ModeType modeType) {
		MainActivity mainActivity = Logic.get().getMainActivity();
		String savedString = getSavedString();
		int startInd = savedString.indexOf('<' + modeType.toString() + ">");
		int endInd = savedString.indexOf("</" + modeType.toString() + '>');
		// Keeps everything up to the end of the opening tag, which is the tag name length plus 2
		// for '<' and '>'. With "<AB>7</AB>" at index 0 the cut falls at 4, so the old "7" is
		// dropped and newMaxScore goes in before the closing tag.
		String savedStringStart = savedString.substring(0, modeType.toString().length() + startInd + 2);
		String savedStringEnd = savedString.substring(endInd, savedString.length());
		FileOutputStream fos = mainActivity.openFileForWrite(scoreSaveFileName);
		try {
			fos.write((savedStringStart + newMaxScore + savedStringEnd).getBytes());
			fos.close();
		} catch (Exception e) {
			GLog.d("saveScoreToSaveFile: " + e.getMessage());
		}
	}

	public int getSavedScore(ModeType modeType) {
		String savedString = getSavedString();
		int startInd = savedString.indexOf('<' + modeType.toString() + ">");
		int endInd = savedString.indexOf("</" + modeType.toString() + '>');
		// Uses the same offset as saveScoreToSaveFile, so the substring is exactly the number
		// between the two tags.
		String scoreStr = savedString.substring(modeType.toString().length() + startInd + 2, endInd);
		return Integer.parseInt(scoreStr);
	}

	private String getSavedString() {
		FileInputStream fis = Logic.get().getMainActivity().openFileForRead(scoreSaveFileName);
		StringBuilder sb = new StringBuilder();
		// Lines are joined with no separator, so the tag search runs on one continuous string.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(fis)));
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		} catch (Exception e) {
			GLog.d("getSavedString: " + e.getMessage());
		}
		return sb.toString();
	}
}
