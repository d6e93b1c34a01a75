/*
 * Shows a dialog listing the apps that can handle a given intent and reports the one the user
 * picks. Callers set the intent, title and listener before showing it. onAttach resolves the
 * intent with the package manager and drops blacklisted packages. If exactly one app remains it is
 * chosen at once; otherwise onCreateDialog builds a two-column grid of the apps, or an error line
 * when none remain. Choosing an app sets that app's component on the caller's intent, passes the
 * intent to the listener and dismisses the dialog.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class: SelectIntentDialogFragment<br/>
 * A dialog that displays applications that can respond to an intent.
 * <p/>
 * To use, set the Intent to be resolved and the title of the dialog.
 */
public class SelectIntentDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener
{
    private static final String CLASS_TAG = SelectIntentDialogFragment.class.getSimpleName();
    private static final int NUM_COLUMNS = 2;
    private Intent m_intent;
    private TextView m_titleView;
    private String m_title;
    /**
     * Apps resolved for m_intent after filtering; whether it is empty decides between the error
     * text and the grid.
     */
    private List<ResolveInfo> m_activities;
    private OnSelectIntentListener m_listener;
    private ResolveInfoAdapter m_adapter;
    /**
     * Extra package names added by addBlacklistItem, checked together with the fixed list in
     * filter.
     */
    private Set<String> m_blacklist = new HashSet<String>();


    public interface OnSelectIntentListener
    {
        void onSelectIntent(Intent intent);
    }


    public SelectIntentDialogFragment()
    {
        // Retains the instance so the intent, listener and resolved list survive a configuration
        // change.
        setRetainInstance(true);
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        PackageManager pm = getActivity().getPackageManager();
        // m_intent must already be set through setIntent, because resolution happens here on
        // attach.
        m_activities = pm.queryIntentActivities(m_intent, 0);

        filter(m_activities);

        // With a single candidate there is nothing to choose, so it is selected and the dialog
        // dismissed without waiting for a tap.
        if (m_activities.size() == 1)
        {
            selectItem(m_activities.get(0));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Context context = getActivity();

        Resources resources = new Resources(context);

        LinearLayout root = new LinearLayout(context);
        root.setBackgroundColor(Color.WHITE);
        root.setOrientation(LinearLayout.VERTICAL);

        m_titleView = new TextView(context);
        m_titleView.setTextAppearance(context, android.R.style.TextAppearance_Large);
        m_titleView.setText(m_title);
        // Padding is given in dp and converted to pixels so it scales with screen density; the
        // same value pads the title, the grid and the sides of the error text.
        int paddingPx = resources.dpToPx(Resources.INTENT_DIALOG_DEFAULT_PADDING_DP);
        m_titleView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        m_titleView.setTextColor(Resources.HIGHLIGHT_COLOR);
        root.addView(m_titleView);

        View divider = new View(context);
        int dividerHeightPx = resources.dpToPx(Resources.SEPARATOR_HEIGHT_DP);
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeightPx));
        divider.setBackgroundColor(Resources.HIGHLIGHT_COLOR);

        root.addView(divider);

        // If no items exist, show an error message.
        if (m_activities.size() == 0)
        {
            // Reached when no app resolved the intent or filter removed every one.
            TextView errorMessage = new TextView(context);
            errorMessage.setText("No apps can perform this action.");
            errorMessage.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            errorMessage.setTextColor(Color.BLACK);
            int errorTopPaddingPx = resources.dpToPx(Resources.INTENT_DIALOG_ERROR_TEXT_TOP_PADDING_DP);
            int errorBottomPaddingPx = resources.dpToPx(Resources.INTENT_DIALOG_ERROR_TEXT_BOT_PADDING_DP);
            errorMessage.setPadding(paddingPx, errorTopPaddingPx, paddingPx, errorBottomPaddingPx);
            root.addView(errorMessage);
        } else // If items exist, let the user pick one.
        {
            GridView grid = new GridView(context);
            grid.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            grid.setNumColumns(NUM_COLUMNS);
            StateListDrawable selector = new StateListDrawable();
            // Only the pressed state gets the highlight color; other states have no drawable.
            selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Resources.HIGHLIGHT_COLOR));
            grid.setSelector(selector);
            root.addView(grid);

            m_adapter = new ResolveInfoAdapter(context, m_activities);
            grid.setAdapter(m_adapter);
            grid.setOnItemClickListener(this);
        }

        Dialog dialog = new Dialog(context);
        // The custom title view replaces the window's own title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        return dialog;
    }


    public void setTitle(String title)
    {
        m_title = title;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        ResolveInfo target = m_adapter.getItem(position);
        selectItem(target);
    }


    private void selectItem(ResolveInfo target)
    {
        // The caller's own intent object is made explicit, so the listener receives the same
        // instance passed to setIntent, now bound to one app.
        m_intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));

        // Without a listener the choice is only recorded on the intent.
        if (m_listener != null)
            m_listener.onSelectIntent(m_intent);

        dismiss();
    }


    public void setIntent(Intent intent)
    {
        m_intent = intent;
    }


    /**
     * Removes blacklisted applications: a fixed set of Internet-based messengers
     * and any added through addBlacklistItem.
     */
    private void filter(List<ResolveInfo> activities)
    {
        // The fixed list of four package names is rebuilt on each call; names are matched exactly
        // against each resolved activity's package.
        Set<String> blacklist = new HashSet<String>();
        blacklist.add("com.google.android.apps.googlevoice");
        blacklist.add("com.facebook.orca");
        blacklist.add("com.whatsapp");
        blacklist.add("com.skype.raider");
        Iterator<ResolveInfo> iter = activities.iterator();
        while (iter.hasNext())
        {
            ResolveInfo info = iter.next();
            String packageName = info.activityInfo.packageName;
            if (blacklist.contains(packageName) || m_blacklist.contains(packageName))
            {
                // Removing through the iterator edits the list in place, and that list is
                // m_activities, since onAttach passes it in.
                iter.remove();
            }
        }
    }


    public void setOnSelectIntentListener(OnSelectIntentListener listener)
    {
        m_listener = listener;
    }


    /**
     * Takes effect only if called before the dialog attaches, since filter runs once in onAttach.
     */
    public void addBlacklistItem(String app)
    {
        m_blacklist.add(app);
    }
}
