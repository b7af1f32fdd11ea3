/*
 * Base for a thread driven by a guarded state machine: a controller starts a cycle, the worker
 * reports READY, the controller may ask for cancellation, the worker moves to a DONE state, and
 * finishTask collects it back to IDLE. Every state change is synchronized on the instance, and
 * beginCycle is the only method that wakes threads blocked in awaitWork.
 */
package com.velrerix.framework;

/**
 * Cycle: IDLE to WORKING (beginCycle), READY, READY_WORKER_INTERRUPT (requestCancel), then a DONE
 * state until finishTask returns to IDLE.
 */
public abstract class WorkerThread extends Thread {

	public static final byte STATE_WORKING = 0;
	public static final byte STATE_READY = 1;
	public static final byte STATE_READY_WORKER_INTERRUPT = 2;
	public static final byte STATE_DONE = 3;
	public static final byte STATE_DONE_WORKER_INTERRUPT = 4;
	public static final byte STATE_DONE_WORKER_TERMINATE = 5;
	public static final byte STATE_IDLE = 6;
	
	
	byte state = STATE_IDLE;
	public static byte stateCode;
	
	public synchronized boolean beginCycle() {
		if (state == STATE_IDLE) {
			state = STATE_WORKING;
			notifyAll();
			return true;
		}
		return false;
	}
	
	public synchronized boolean requestCancel() {
		if (state == STATE_READY) {
			state = STATE_READY_WORKER_INTERRUPT;
			return true;
		}
		return false;
	}
	
	public synchronized boolean isCancelRequested() {
		return state == STATE_READY_WORKER_INTERRUPT;
	}
	
	public synchronized byte finishTask() {
		byte result = -1;
		// Returns the finished state code (3, 4 or 5) and resets to IDLE; in any other state it
		// returns -1 and changes nothing.
		if (state == WorkerThread.STATE_DONE_WORKER_INTERRUPT || state == WorkerThread.STATE_DONE
				|| state == WorkerThread.STATE_DONE_WORKER_TERMINATE) {
			result = state;
			state = STATE_IDLE;
		}
		return result;
	}
	
	protected synchronized boolean transitionTo(byte newState) {
		// Allowed moves are WORKING to READY, READY to DONE_WORKER_INTERRUPT,
		// READY_WORKER_INTERRUPT to DONE, and either READY state to DONE_WORKER_TERMINATE;
		// anything else returns false.
		if ((newState == STATE_DONE_WORKER_TERMINATE 
				&& (state == STATE_READY || state == STATE_READY_WORKER_INTERRUPT  ))
			|| (newState == STATE_DONE_WORKER_INTERRUPT 
				&& state == STATE_READY) 
			|| (newState == STATE_DONE
				&& state == STATE_READY_WORKER_INTERRUPT)
				|| (newState == STATE_READY && state == STATE_WORKING)
				) {
			state = newState;
			return true;
		}
		return false;
	}
	
	public synchronized boolean isIdle() {
		return state == STATE_IDLE;
	}
	
	protected synchronized void awaitWork() throws Exception {
		if (state == STATE_IDLE) {
			// Blocks only while IDLE, until beginCycle sets WORKING and calls notifyAll.
			wait();
		}
	}
	

	abstract public void run();
}
