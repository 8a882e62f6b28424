/*
 * Changes the current user's buddy list and reports the outcome in a toast. manage first checks
 * the local buddy list and answers at once when there is nothing to change. Otherwise a
 * UserController sends the request, with a new task as its observer that carries the prepared
 * success message to the response callback.
 */
package com.briveren.jewelsseasons.scoreloop;

import com.briveren.engine.GameActivity;
import com.briveren.jewelsseasons.R;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

/**
 * Adds a player to, or removes one from, the session user's buddies, and tells the outcome in a
 * toast. A player already in (or not in) the list is only told so.
 */
public class ManageBuddiesTask implements RequestControllerObserver {
	private final Leaderboard _leaderboard;
	private final String _message;

	private ManageBuddiesTask(Leaderboard leaderboard, String message) {
		_leaderboard = leaderboard;
		_message = message;
	}

	public static void addBuddy(Leaderboard leaderboard, User user) {
		manage(leaderboard, user, true);
	}

	public static void removeBuddy(Leaderboard leaderboard, User user) {
		manage(leaderboard, user, false);
	}

	private static void manage(Leaderboard leaderboard, User user, boolean add) {
		boolean isBuddy = Session.getCurrentSession().getUser().getBuddyUsers().contains(user);
		// Asking to add someone who is already a buddy, or to remove someone who is not, needs no
		// request.
		if (add == isBuddy) {
			leaderboard.showToast(format(add ? R.string.sl_format_friend_already_added : R.string.sl_format_friend_already_removed, user));
			return;
		}
		UserController controller = new UserController(new ManageBuddiesTask(leaderboard,
				format(add ? R.string.sl_format_added_as_friend : R.string.sl_format_removed_as_friend, user)));
		controller.setUser(user);
		if (add) {
			controller.addAsBuddy();
		} else {
			controller.removeAsBuddy();
		}
	}

	private static String format(int resId, User user) {
		// The display name is the single format argument of each message resource.
		return GameActivity._instance.getString(resId, user.getDisplayName());
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestController aRequestController) {
		_leaderboard.showToast(_message);
	}

	@Override
	public void requestControllerDidFail(RequestController aRequestController, Exception anException) {
		// A failed request only prints the stack trace, and the player gets no toast.
		anException.printStackTrace();
	}
}
