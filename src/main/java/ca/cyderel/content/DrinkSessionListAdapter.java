/*
 * Array adapter that shows each DrinkSession through a DrinkSessionItemView. A recycled view is
 * reused and only redisplayed; otherwise a new item view is built.
 */
package ca.cyderel.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ca.cyderel.business.DrinkSession;
import ca.cyderel.view.DrinkSessionItemView;

import java.util.List;

public class DrinkSessionListAdapter extends ArrayAdapter<DrinkSession>
{
	private List<DrinkSession> mSessions;
	private Context mContext;
	
	public DrinkSessionListAdapter(Context context, int textViewResourceId, List<DrinkSession> sessions) {
		super(context, textViewResourceId, sessions);
		mSessions=sessions;
		mContext= context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrinkSession session=mSessions.get(position);
		DrinkSessionItemView drinkSessionView;
		// The cast assumes that every recycled view came from this method, since only
		// DrinkSessionItemView instances are returned.
		if (convertView != null) {
			drinkSessionView=(DrinkSessionItemView)convertView;
		}
		else {
			drinkSessionView=new DrinkSessionItemView(mContext);
		}
		drinkSessionView.display(session);
		return drinkSessionView;
	}
}
