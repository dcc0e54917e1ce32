package de.alrarix.stimmungstagebuch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.opencsv.CSVParser;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Writes a backup in the current format that Main_ActionBarActivity's RestoreBackup reads, tab
 * separated: the header row (date and daytime labels, the ten category names, mens and note
 * labels), one 14-column row per entry, the "[version]" row, then the settings rows. The settings
 * rows come after the "[" row because the entry rows are read only up to it, and their labels
 * must not contain "[". Used by "backup now" in the settings and by the auto-backup alarm (500).
 */
public class Backup_Writer {

	private static final int[] LINE_COLORS = {R.color.line1, R.color.line2, R.color.line3, R.color.line4, R.color.line5,
			R.color.line6, R.color.line7, R.color.line8, R.color.line9, R.color.line10};

	/**
	 * Writes <external storage>/<app_name>/backup/backup_<yyyy-MM-dd>.csv (a second backup on the
	 * same day replaces the first) and returns it, or null if it could not be written.
	 */
	static File write(Context ctx) {
		SharedPreferences settingsprefs = ctx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ctx.getString(R.string.app_name) + "/backup");
		dir.mkdirs();
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
		File file = new File(dir, "backup_" + date + ".csv");

		List<String[]> rows = new ArrayList<>();

		// Header: columns 2 to 11 are read back as the names cat1..cat10
		String[] header = new String[14];
		header[0] = ctx.getString(R.string.date);
		header[1] = ctx.getString(R.string.daytimes);
		for (int i = 1; i <= 10; i++) {
			header[i + 1] = settingsprefs.getString("cat" + i, "");
		}
		header[12] = ctx.getString(R.string.mens);
		header[13] = ctx.getString(R.string.comment);
		rows.add(header);

		// Entries: date, daytime 1-3, ten ratings (99 = no value), mens "true"/"false", note
		for (DBEntry cn : new DatabaseHandler(ctx).getAllEntrys()) {
			String[] row = new String[14];
			row[0] = cn.getDate();
			row[1] = String.valueOf(cn.getTime());
			for (int i = 1; i <= 10; i++) {
				row[i + 1] = String.valueOf(cn.getCat(i));
			}
			row[12] = String.valueOf(cn.getMens());
			row[13] = cn.getNote();
			rows.add(row);
		}

		// Ends the entry rows; RestoreBackup reads the version from it (e.g. "[0.2.9 beta]" -> 0.29)
		rows.add(new String[]{"[" + ctx.getString(R.string.app_version) + "]"});

		// The reader takes columns 2 to length-3 as cat1..cat10, so these rows have 14 columns; in
		// the daytime rows columns 12 and 13 are the mens and note flags.
		rows.add(flagRow(settingsprefs, "reverse", false, "", ""));
		rows.add(flagRow(settingsprefs, "dayaverage", true, "", ""));
		for (String daytime : new String[]{"morning", "noon", "evening"}) {
			rows.add(flagRow(settingsprefs, daytime, true,
					String.valueOf(settingsprefs.getBoolean("mens" + daytime, false)),
					String.valueOf(settingsprefs.getBoolean("note" + daytime, true))));
		}

		rows.add(new String[]{"timesofday",
				settingsprefs.getString("noondaytimes", "12:00"),
				settingsprefs.getString("eveningdaytimes", "18:00"),
				settingsprefs.getString("nightdaytimes", "22:00")});

		rows.add(new String[]{"reminders",
				String.valueOf(settingsprefs.getBoolean("activatereminders", true)),
				String.valueOf(settingsprefs.getBoolean("remindermorning", true)),
				String.valueOf(settingsprefs.getBoolean("remindernoon", true)),
				String.valueOf(settingsprefs.getBoolean("reminderevening", true)),
				settingsprefs.getString("reminderSound", ""),
				settingsprefs.getString("reminderSoundName", ctx.getString(R.string.none)),
				String.valueOf(settingsprefs.getBoolean("remindervibration", true)),
				String.valueOf(settingsprefs.getBoolean("notificationled", true)),
				String.valueOf(settingsprefs.getInt("ledcolor", Color.parseColor("#ff3a61b1"))),
				String.valueOf(settingsprefs.getBoolean("reminderdialog", true))});

		// Colours and order: columns 2 to the end
		String[] colors = new String[12];
		String[] order = new String[12];
		colors[0] = "categorycolors";
		order[0] = "categoryorder";
		colors[1] = "";
		order[1] = "";
		for (int i = 1; i <= 10; i++) {
			colors[i + 1] = String.valueOf(settingsprefs.getInt("cat" + i + "color", ContextCompat.getColor(ctx, LINE_COLORS[i - 1])));
			order[i + 1] = settingsprefs.getString("catpos" + i, "");
		}
		rows.add(colors);
		rows.add(order);

		try {
			// The reader (CSVReader with its default escape character) unescapes \" and \\, so
			// the writer escapes with that character; notes may hold quotes and backslashes.
			CSVWriter writer = new CSVWriter(new FileWriter(file), '\t', '"', CSVParser.DEFAULT_ESCAPE_CHARACTER, "\r\n");
			writer.writeAll(rows);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	/**
	 * One settings row: the label, an empty column, the flags cat1<suffix>..cat10<suffix>, then
	 * columns 12 and 13.
	 */
	private static String[] flagRow(SharedPreferences settingsprefs, String suffix, boolean def, String col12, String col13) {
		String[] row = new String[14];
		row[0] = suffix;
		row[1] = "";
		for (int i = 1; i <= 10; i++) {
			row[i + 1] = String.valueOf(settingsprefs.getBoolean("cat" + i + suffix, def));
		}
		row[12] = col12;
		row[13] = col13;
		return row;
	}
}
