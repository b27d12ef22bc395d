/*
 * Counts down from totalSeconds by adding up the real time between update calls, and startClock
 * must run first so that the first interval is measured from its start. Each time the whole number
 * of seconds left changes, secondsChangedCallback gets the seconds passed so far, and once the
 * time runs out update returns true and clears isStarted.
 */
package melbetor.cakeslice.globals;

import melbetor.cakeslice.game_list.GameObject;

public class Timer extends GameObject{
	private long loopStartTime;
	private long curTime;
	private float secondsLeft;
	private boolean isFinished = false;
	private boolean isStarted = false;

	protected float totalSeconds;

	/**
	 * Copies the clock values but not the started or finished flags.
	 */
	public void setTimer(Timer timer){
		curTime = timer.curTime;
		loopStartTime = timer.loopStartTime;
		secondsLeft = timer.secondsLeft;
		totalSeconds = timer.totalSeconds;
	}

	public boolean isStarted(){
		return isStarted;
	}

	public void setTotalSeconds(float sec){
		totalSeconds = sec;
	}

	public void startClock(){
		curTime = 0;
		// A value of -1 differs from any positive whole-second count, so the first update fires
		// the callback.
		secondsLeft = -1;
		isFinished = false;
		isStarted = true;
		initLoopStart();
	}

	public void stopClock(){
		curTime = 0;
		secondsLeft = -1;
		isFinished = false;
		isStarted = false;
	}


	public void initLoopStart(){
		loopStartTime = System.currentTimeMillis();
	}

	public boolean isFinished(){
		return isFinished;
	}

	public boolean update(){
		long loopTime = System.currentTimeMillis() - loopStartTime;
		curTime += loopTime;
		// Restarting the interval on each call keeps the same time from being counted twice.
		initLoopStart();
		float timerSeconds = curTime / 1000f;
		float newSeconds = totalSeconds - timerSeconds;
		// Example: totalSeconds 10 and 2300 ms passed give 7.7 left, whose ceiling of 8 changes
		// only once per second, so the callback runs once for each second.
		if(Math.ceil(newSeconds) != Math.ceil(secondsLeft)){
			secondsLeft = newSeconds;
			secondsChangedCallback(timerSeconds);
			// A value such as -0.3 rounds up to 0 and is snapped to exactly 0.
			if(Math.ceil(secondsLeft) == 0){
				secondsLeft = 0.0f;
			}
		}
		isFinished = secondsLeft <= 0;
		if(isFinished){
			isStarted = false;
		}
		return isFinished;
	}

	public void secondsChangedCallback(float secsPassed){

	}

	public float getSecondsLeft(){
		return secondsLeft;
	}
}
