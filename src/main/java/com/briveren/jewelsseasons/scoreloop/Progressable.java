/*
 * Shows a shared loading spinner over a layout the subclass supplies while at least one controller
 * view is busy, and can attach or detach a separate full-size progress bar through the activity's
 * handler. Controllers are counted in a set, so the spinner is added when the first one registers
 * and removed when the last one leaves. getSpinnerParentFrameLayout is called again on every show
 * and hide. The spinner leaves the same group it joined only if both calls return that group.
 */
package com.briveren.jewelsseasons.scoreloop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.briveren.engine.GameActivity;
import com.briveren.jewelsseasons.R;

import java.util.HashSet;
import java.util.Set;

public abstract class Progressable {
	
	private static final String TAG = Progressable.class.getSimpleName();
	
    /**
     * Membership follows equals and hashCode, so each distinct view counts once, however often it
     * asks for the spinner.
     */
    private final Set<View> 			_spinnerControllers = new HashSet<View>();
    private GameActivity 					_ga;
    private LinearLayout				_progressBar;
    private View						_contentPane;
    private View 						_spinnerView;
    private int							_spinnerSemaphore;
    
    public Progressable(GameActivity ga) {
    	_ga = ga;
    	_progressBar = (LinearLayout)View.inflate(GameActivity._instance, R.layout.progress_bar, null);
    }
    
    /**
     * Returns the group the spinner view is added to and removed from.
     */
    public abstract ViewGroup getSpinnerParentFrameLayout();
    
    protected void showSpinnerFor(View controller) {
        // A controller already in the set is ignored, so repeated calls from one controller count
        // once.
        if (!_spinnerControllers.contains(controller)) {
            _spinnerControllers.add(controller);
            // Only the first controller adds the spinner view; the last one to hide removes it.
            if (_spinnerControllers.size() == 1)
                onSpinnerShow(true);
        }
    }

    protected void hideSpinnerFor(View controller) {
        // A controller that never asked for the spinner is ignored here, so it cannot remove the
        // spinner while others still need it.
        if (_spinnerControllers.contains(controller)) {
            _spinnerControllers.remove(controller);
            if (_spinnerControllers.isEmpty())
                onSpinnerShow(false);
        }
    }

    private void onSpinnerShow(boolean show) {
        if(show){
			// The spinner is inflated once and reused on every later show.
			if(_spinnerView == null) {
				_spinnerView = _ga.getLayoutInflater().inflate(R.layout.progress_bar,null);
			}
    		// The counting in the two callers keeps this from running twice without a removal in
    		// between. Android rejects a child that already has a parent.
    		getSpinnerParentFrameLayout().addView(_spinnerView);
        }else{
    		getSpinnerParentFrameLayout().removeView(_spinnerView);
        }
    }
    
    private void showProgressBar(final ViewGroup vg) {
    	// The view change runs later through the activity's handler, not on the caller's thread.
    	_ga.postToHandler(new Runnable(){
			@Override
			public void run() {
		    	if(_progressBar == null) {
		    		_progressBar = (LinearLayout)View.inflate(GameActivity._instance, R.layout.progress_bar, null);
		    	}
		    	// An attached bar is left in place, so repeated calls do not add it twice.
		    	if(_progressBar.getParent() == null) {
			    	vg.addView(_progressBar,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		    	}
			}});
    }
    
    private void hideProgressBar() {
    	_ga.postToHandler(new Runnable(){
			@Override
			public void run() {
		    	ViewGroup vg = (ViewGroup)_progressBar.getParent();
		    	// The parent is null when the bar is not attached, and then there is nothing to
		    	// remove.
		    	if(vg != null) {
		    		vg.removeView(_progressBar);
		    	}
			}});
    }
}
