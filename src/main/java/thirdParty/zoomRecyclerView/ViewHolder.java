/*
 * Indexes a view and all of its descendants by id so that later lookups need no repeated tree
 * search. The constructor walks the given view tree once through addView, storing every view that
 * has an id in a sparse array keyed by that id, and addView can be called again to merge more
 * trees into the same index. Each getter is a single array read followed by a cast to the
 * requested type, so an unknown id yields null and a view of another type throws
 * ClassCastException.
 */
package thirdParty.zoomRecyclerView;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

public class ViewHolder {
	/**
	 * Maps a view id to the view; when two views share an id, the one visited later in the
	 * depth-first walk replaces the earlier one.
	 */
	private SparseArray<View> views = new SparseArray<View>();

	public ViewHolder(View view) {
		addView(view);
	}

	/**
	 * Depth-first recursion: the view itself is stored first, then each child in index order. A
	 * view without an id is not stored, but its children are still walked.
	 */
	public void addView(View view) {
		if (view.getId() != View.NO_ID) {	// l'id est renseigné
			views.put(view.getId(), view);
		}

		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;

			int count = viewGroup.getChildCount();
			for (int index = 0; index < count; index++) {
				addView(viewGroup.getChildAt(index));
			}
		}
	}

	/**
	 * The cast is erased at runtime, so a view of the wrong type is only caught by a
	 * ClassCastException where the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T get(int id) {
		return (T) views.get(id);
	}

	/**
	 * Unlike the typed getters below, a view that is not a ViewGroup throws here at once.
	 */
	public ViewGroup getViewGroup(int id) {
		return (ViewGroup) views.get(id);
	}

	/**
	 * Class.cast passes null through, so a missing id returns null; a view of the wrong type
	 * throws ClassCastException inside this method.
	 */
	public <T extends View> T get(int id, Class<T> objectClass) {
		return objectClass.cast(views.get(id));
	}

	public TextView getTextView(int id) {
		return (TextView) views.get(id);
	}

	public EditText getEditText(int id) {
		return (EditText) views.get(id);
	}

	public Button getButton(int id) {
		return (Button) views.get(id);
	}
	
	public ListView getListView(int id) {
		return (ListView) views.get(id);
	}

	public CompoundButton getCompoundButton(int id) {
		return (CompoundButton) views.get(id);
	}

	public RadioGroup getRadioGroup(int id) {
		return (RadioGroup) views.get(id);
	}

	public ImageView getImageView(int id) {
		return (ImageView) views.get(id);
	}

	public ImageButton getImageButton(int id) {
		return (ImageButton) views.get(id);
	}

	public RadioButton getRadioButton(int id) {
		return (RadioButton) views.get(id);
	}

	public CheckBox getCheckBox(int id) {
		return (CheckBox) views.get(id);
	}

	public ScrollView getScrollView(int id) {
		return (ScrollView) views.get(id);
	}

	public LinearLayout getLinearLayout(int id) {
		return (LinearLayout) views.get(id);
	}

	public FrameLayout getFrameLayout(int id) {
		return (FrameLayout) views.get(id);
	}

	public RelativeLayout getRelativeLayout(int id) {
		return (RelativeLayout) views.get(id);
	}

	public ViewPager getViewPager(int id) {
		return (ViewPager) views.get(id);
	}

	public Spinner getSpinner(int id) {
		return (Spinner) views.get(id);
	}

	public Switch getSwitch(int id) {
		return (Switch) views.get(id);
	}

    public SwitchCompat getSwitchCompat(int id) {
        return (SwitchCompat) views.get(id);
    }

	public ToggleButton getToggleButton(int id) {
		return (ToggleButton) views.get(id);
	}

	public WebView getWebView(int id) {
		return (WebView) views.get(id);
	}

	public VideoView getVideoView(int id) {
		return (VideoView) views.get(id);
	}

	public SeekBar getSeekBar(int id) {
		return (SeekBar) views.get(id);
	}

	public GridView getGridView(int id) {
		return (GridView) views.get(id);
	}

	public ProgressBar getProgressBar(int id) {
		return (ProgressBar) views.get(id);
	}

	public ExpandableListView getExpandableListView(int id) {
		return (ExpandableListView) views.get(id);
	}

	public RecyclerView getRecyclerView(int id) {
		return (RecyclerView) views.get(id);
	}

	public AutoCompleteTextView getAutoCompleteTextView(int id) {
		return (AutoCompleteTextView) views.get(id);
	}
}
