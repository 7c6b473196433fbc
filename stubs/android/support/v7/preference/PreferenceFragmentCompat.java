/* Stand-in for the support preference library's PreferenceFragmentCompat (not served): a support
 * Fragment that inflates a preferences XML resource into a PreferenceScreen and shows its preferences as
 * rows of a scrolling list; a row click runs the preference's click. Values persist to the default
 * SharedPreferences, whose own change listeners report them.
 * XML: element names are class names, short for this package (PreferenceScreen, PreferenceCategory,
 * Preference, ListPreference, CheckBoxPreference) or fully qualified (e.g.
 * com.pavelsikun.vintagechroma.ChromaPreferenceCompat); each class has a (Context, AttributeSet) constructor. */
package android.support.v7.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceFragmentCompat extends Fragment {
	private PreferenceScreen preferenceScreen;
	/** The shown rows: every preference of the screen, a category followed by its preferences. */
	private final List<Preference> rows = new ArrayList<Preference>();
	private BaseAdapter adapter;

	public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Here rootKey is always null; the library passes the ARG_PREFERENCE_ROOT argument.
		onCreatePreferences(savedInstanceState, null);
	}

	public void addPreferencesFromResource(int preferencesResId) {
		Context context = getActivity();
		XmlResourceParser parser = getResources().getXml(preferencesResId);
		List<Preference> open = new ArrayList<Preference>();
		PreferenceScreen root = null;
		try {
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					Preference preference = inflate(context, parser.getName(), parser);
					if (open.isEmpty())
						root = (PreferenceScreen) preference;
					else
						((PreferenceGroup) open.get(open.size() - 1)).addPreference(preference);
					open.add(preference);
				} else if (type == XmlPullParser.END_TAG) {
					open.remove(open.size() - 1);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot inflate preferences resource " + preferencesResId, e);
		} finally {
			parser.close();
		}
		// This replaces the screen; the library merges a later resource into the existing screen.
		preferenceScreen = root;
		preferenceScreen.fragment = this;
		refresh();
	}

	private static Preference inflate(Context context, String name, AttributeSet attrs) throws Exception {
		String className = name.indexOf('.') < 0 ? "android.support.v7.preference." + name : name;
		return (Preference) Class.forName(className)
				.getConstructor(Context.class, AttributeSet.class)
				.newInstance(context, attrs);
	}

	public PreferenceScreen getPreferenceScreen() {
		return preferenceScreen;
	}

	public Preference findPreference(CharSequence key) {
		return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return rows.size();
			}

			@Override
			public Object getItem(int position) {
				return rows.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				Preference preference = rows.get(position);
				return !(preference instanceof PreferenceGroup) && preference.isEnabled();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return rows.get(position).getView(parent.getContext());
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rows.get(position).performClick();
			}
		});
		refresh();
		return listView;
	}

	/** Rebuilds the rows from the screen and redraws the list. */
	void refresh() {
		rows.clear();
		if (preferenceScreen != null)
			addRows(preferenceScreen);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private void addRows(PreferenceGroup group) {
		for (Preference preference : group.preferences) {
			rows.add(preference);
			if (preference instanceof PreferenceGroup)
				addRows((PreferenceGroup) preference);
		}
	}
}
