package be.melnenix.support.v4.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView with the modal multiple choice of the platform (CHOICE_MODE_MULTIPLE_MODAL), on the
 * support action mode: a long press starts the action mode and checks the row, taps then toggle
 * rows, and the mode ends when no row is checked anymore. Outside the mode a tap is a plain item
 * click. The host activity must be an AppCompatActivity.
 */
public class ModalListView extends ListView {

    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    private MultiChoiceModeListener mMultiChoiceModeListener;
    private ActionMode mChoiceActionMode;
    private OnItemLongClickListener mOnItemLongClickListener;

    public ModalListView(Context context) {
        super(context);
        init();
    }

    public ModalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ModalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mMultiChoiceModeListener != null) {
                    if (mChoiceActionMode == null) {
                        final AppCompatActivity activity = findActivity(getContext());
                        if (activity != null && (mChoiceActionMode = activity.startSupportActionMode(new ActionModeWrapper())) != null) {
                            setItemCheckedAndNotify(position, id, true);
                        }
                    }
                    return true;
                }
                return mOnItemLongClickListener != null && mOnItemLongClickListener.onItemLongClick(parent, view, position, id);
            }
        });
    }

    /**
     * The platform modal mode would use the framework action mode: it is kept as a plain multiple
     * choice, the modal part being done here.
     */
    @Override
    public void setChoiceMode(int choiceMode) {
        super.setChoiceMode(choiceMode == CHOICE_MODE_MULTIPLE_MODAL ? CHOICE_MODE_MULTIPLE : choiceMode);
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        mMultiChoiceModeListener = listener;
        if (getChoiceMode() == CHOICE_MODE_NONE) {
            setChoiceMode(CHOICE_MODE_MULTIPLE);
        }
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (mMultiChoiceModeListener == null) {
            return super.performItemClick(view, position, id);
        }
        if (mChoiceActionMode != null) {
            setItemCheckedAndNotify(position, id, !isItemChecked(position));
            return true;
        }
        // Outside the action mode a tap checks nothing.
        final OnItemClickListener listener = getOnItemClickListener();
        if (listener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        listener.onItemClick(this, view, position, id);
        return true;
    }

    private void setItemCheckedAndNotify(int position, long id, boolean checked) {
        setItemChecked(position, checked);
        mMultiChoiceModeListener.onItemCheckedStateChanged(mChoiceActionMode, position, id, checked);
        if (getCheckedItemCount() == 0 && mChoiceActionMode != null) {
            mChoiceActionMode.finish();
        }
    }

    private static AppCompatActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Hands the action mode calls to the listener, and clears the choices when the mode ends.
     */
    private class ActionModeWrapper implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return mMultiChoiceModeListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return mMultiChoiceModeListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mMultiChoiceModeListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mMultiChoiceModeListener.onDestroyActionMode(mode);
            mChoiceActionMode = null;
            clearChoices();
            requestLayout();
            invalidateViews();
        }
    }
}
