/*
 * Sends Android Messages to listeners registered per event id, which is msg.what, in three
 * separate groups: system, player and UI. Callers register and unregister through the add/remove
 * methods, each guarded by synchronizing on its group's map. handleMessage uses
 * DispatcherEventEnum to pick a group, calls that group's listeners for the id, then answers the
 * sender's replyTo Messenger if one is present. Only one instance is created, through getInstance.
 */
package call.recorder.phone.recording.player;

import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Dispatcher extends Handler{
	/**
	 * Built on the first getInstance call; the no-argument Handler constructor binds to the Looper
	 * of the thread making that call, so handleMessage runs on that thread.
	 */
	private static Dispatcher sInstance = null;

	//一个system Event可能被多个组件处理，一个UI Event可能被多个组件处理
	private Map<Integer, List<SystemEventListener>> mSystemEventListeners = null;
	/**
	 * Each map goes from event id to its listeners. A list stays in a map only while it is
	 * non-empty, because add always inserts into a new list and remove drops lists that become
	 * empty.
	 */
	private Map<Integer, List<UIEventListener>> mUIEventListeners = null;
	private Map<Integer, List<PlayerEventListener>> mPlayerEventListeners = null;
		
	public static Dispatcher getInstance(){
		if (sInstance==null){
			sInstance = new Dispatcher();
		}
		return sInstance;
	}
	
	private Dispatcher(){
		
		mSystemEventListeners = new HashMap<Integer, List<SystemEventListener>>();
		mPlayerEventListeners = new HashMap<Integer, List<PlayerEventListener>>();
		mUIEventListeners = new HashMap<Integer, List<UIEventListener>>();

	}

	@Override
	public void handleMessage(Message msg) {
		
		// The checks run in order, so a message matching more than one predicate goes only to the
		// first matching group.
		if (DispatcherEventEnum.isSystemEvent(msg)){
			handleSystemEvent(msg);
		}else if (DispatcherEventEnum.isPlayerEvent(msg)){
			handlePlayerEvent(msg);
		}else if (DispatcherEventEnum.isHttpEvent(msg)){
			// HTTP events are not dispatched to listeners

		}else if (DispatcherEventEnum.isDLEvent(msg)){
			// download events are not dispatched to listeners
		}else if (DispatcherEventEnum.isUIEvent(msg)){
			handleUIEvent(msg);
		}

		// Runs after the listeners return, for every message, including HTTP, download and
		// unmatched ones.
		replyToEventHandler(msg);
	}
	
	

	private void replyToEventHandler(Message msg){
		
		if(msg==null){
			return;
		}
		
		Messenger msgr = msg.replyTo;
		if ((msgr==null)||(msgr.getBinder()==null)){
			return;
		}
		IBinder binder = msgr.getBinder();
		try {
			
			Parcel p1 = Parcel.obtain();
			Parcel p2 = Parcel.obtain();
			// Makes a binder transaction using msg.what as the transaction code, with empty
			// parcels and flags 0, which is a two-way call. Any RemoteException is ignored.
			binder.transact(msg.what, p1, p2, 0);
			
			return;
		} catch (RemoteException e) {
			return;
		}
		
	}

	private void handlePlayerEvent(Message msg){
		List<PlayerEventListener> _listeners;
		// The list is copied under the lock and the listeners are called outside it. A callback
		// can then add or remove listeners without a ConcurrentModificationException, and other
		// threads are not blocked while callbacks run.
		synchronized(mPlayerEventListeners){
			_listeners = mPlayerEventListeners.get(msg.what);
			if (_listeners != null)
				_listeners = new ArrayList<PlayerEventListener>(_listeners);
		}
		if (_listeners != null){
			Iterator<PlayerEventListener> itr = _listeners.iterator(); 
			while(itr.hasNext()){  
				PlayerEventListener  _temp = itr.next();  
				_temp.handlePlayerEvent(msg);
			}  
		}
	}

	private void handleSystemEvent(Message msg){
		// Unlike the player and UI paths, listeners here are called while the lock is held. The
		// copy still lets a callback change registrations on the same thread, because the lock is
		// re-entrant, but other threads registering system listeners wait until all callbacks
		// finish.
		synchronized(mSystemEventListeners){
			List<SystemEventListener> _listeners = mSystemEventListeners.get(msg.what);
			if (_listeners != null){
				Iterator<SystemEventListener> itr = new ArrayList<SystemEventListener>(_listeners).iterator(); 
				while(itr.hasNext()){  
					SystemEventListener  _temp = itr.next();  
					_temp.handleSystemEvent(msg);
				}  
			}
				
		}
	}
	private void handleUIEvent(Message msg){
		
		List<UIEventListener> _listeners;
		synchronized(mUIEventListeners){
			_listeners = mUIEventListeners.get(msg.what);
			if (_listeners != null)
				_listeners = new ArrayList<UIEventListener>(_listeners);
		}
		if (_listeners != null){
			Iterator<UIEventListener> itr = _listeners.iterator(); 
			while(itr.hasNext()){  
				UIEventListener  _temp = itr.next();  
				_temp.handleUIEvent(msg);
			}  
		}

	}
	
	
	public void addPlayerEventListener(int eventID, PlayerEventListener listener){
		synchronized(mPlayerEventListeners){
			List<PlayerEventListener> _listeners = mPlayerEventListeners.get(eventID);
			if (_listeners == null){
				_listeners = new ArrayList<PlayerEventListener>();
				mPlayerEventListeners.put(eventID, _listeners);
			}

			// Duplicates are ignored by equals, so adding the same listener twice for id 5 leaves
			// one entry and one callback per event.
			if (! _listeners.contains(listener))
				_listeners.add(listener);
		}
	}

	public void addSystemEventListener(int eventID, SystemEventListener listener){
		
		synchronized(mSystemEventListeners){
			List<SystemEventListener> _listeners = mSystemEventListeners.get(eventID);
			if (_listeners == null){
				_listeners = new ArrayList<SystemEventListener>();
				mSystemEventListeners.put(eventID, _listeners);
			}

			if (! _listeners.contains(listener))
				_listeners.add(listener);
		}
	}

	public void addUIEventListener(int eventID, UIEventListener listener){
		
		synchronized(mUIEventListeners){
			List<UIEventListener> _listeners = mUIEventListeners.get(eventID);
			if (_listeners == null){
				_listeners = new ArrayList<UIEventListener>();
				mUIEventListeners.put(eventID, _listeners);
			}

			if (! _listeners.contains(listener))
				_listeners.add(listener);
		}

	}

	public void removePlayerEventListener(int eventID, PlayerEventListener listener){
		
		synchronized(mPlayerEventListeners){
			List<PlayerEventListener> _listeners = mPlayerEventListeners.get(eventID);
			
			if (_listeners != null && _listeners.contains(listener))
				_listeners.remove(listener);
			
			// Removing the emptied list makes a later get return null, so dispatch for this id
			// does nothing.
			if (_listeners!=null && _listeners.isEmpty())
				mPlayerEventListeners.remove(eventID);
		}

	}

	public void removeSystemEventListener(int eventID, SystemEventListener listener){
		
		synchronized(mSystemEventListeners){
			List<SystemEventListener> _listeners = mSystemEventListeners.get(eventID);
			
			if (_listeners != null && _listeners.contains(listener))
				_listeners.remove(listener);
			
			if (_listeners!=null && _listeners.isEmpty())
				mSystemEventListeners.remove(eventID);
		}

	}

	public void removeUIEventListener(int eventID, UIEventListener listener){
		
		synchronized(mUIEventListeners){
			List<UIEventListener> _listeners = mUIEventListeners.get(eventID);
			// Removing a listener that is not registered, or from an unknown id, changes nothing.
			if (_listeners != null && _listeners.contains(listener))
				_listeners.remove(listener);

			if (_listeners!=null && _listeners.isEmpty())
				mUIEventListeners.remove(eventID);
		}

	}
}
