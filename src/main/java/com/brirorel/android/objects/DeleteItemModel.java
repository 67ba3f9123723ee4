/*
 * Lazily created singleton that records a delete-mode flag and reports each change, with a list
 * position, to one listener.
 */
package com.brirorel.android.objects;

public class DeleteItemModel {

	public interface OnDeleteStateListener{
		void stateChanged(int position);
	}
	
	private OnDeleteStateListener mListener;
	private boolean mState;
	private static DeleteItemModel mInstance;
	
	private DeleteItemModel(){
		
	}
	
	public static DeleteItemModel getInstance(){
		
		if(mInstance == null)
			mInstance = new DeleteItemModel();
		
		return mInstance;
	}
	
	public void setListener(OnDeleteStateListener listener){
		mListener = listener;
	}
	
	/**
	 * When no listener is set, the state is not stored at all.
	 */
	public void changeStateToDelete(boolean state, int position){
		if(mListener!=null){
			mState = state;
			notifyStateChange(position);
		}
	}
	
	public boolean getState(){
		return mState;
	}
	
	private void notifyStateChange(int position){
		mListener.stateChanged(position);
	}
}
