/*
 * Circular byte buffer that slides a window over incoming bytes to spot the four-byte end marker
 * "$_@-". One slot stays unused so that full and empty differ, so it holds capacity minus one
 * bytes.
 */
package com.pelrerex.sdk.manager;

public class Queue {
	private int size;
	public int front;
	public int rear;
	public byte[] data;
	private byte[] endValues;
	
	public Queue(int capacity) {
		size = capacity;
		data = new byte[size];
		endValues = "$_@-".getBytes();
	}
	
	public int size() {
		return data != null ? data.length : 0;
	}
	
	public void clear() {
		front = rear = 0;
		int len = this.size();
		for (int i = 0; i < len; i++) {
			data[i] = 0;
		}
	}

	public boolean full() {
		if ((rear + 1) % this.size() == front)
			return true;
		return false;
	}

	public boolean empty() {
		if (rear == front)
			return true;

		return false;
	}
	
	public byte get(int index){
		int pos = (front + index) % this.size();
		return data[pos];
	}

	/**
	 * Returns 0xFFFF when empty, a value no stored byte can produce since bytes are masked to 0 to
	 * 255.
	 */
	public int read() {
		if (!this.empty()) {
			byte val = data[front];
			front = (front + 1) % this.size();
			return val & 0xFF;
		} else {
			return 0xFFFF;
		}
	}

	public void write(byte value) {
		if (!this.full()) {
			data[rear] = value;
			rear = (rear + 1) % this.size();
		}
	}
	
	public boolean tryMatchEnd() {
		//先判断队列是否已满
		boolean isMatch = false;
		// On a mismatch the oldest byte is dropped, freeing room so the next write shifts the
		// window by one.
		if(this.full()){
			for(int i = 0; i < endValues.length; i++){
				byte b = this.get(i);
				boolean equal = b == endValues[i];
				if(!equal){
					this.read();
					break;
				}else{
					if(i == (endValues.length - 1)){
						isMatch = true;
					}
				}
			}
		}
		
		return isMatch;
	}
}
