/*
 * Declares a two-device Bluetooth link for the game. It covers checking that the radio exists and
 * is enabled, making the device discoverable, and scanning securely or insecurely. It also covers
 * connecting by clicked address, exchanging string messages and closing. Results arrive through
 * callbacks registered by the setters rather than return values. getStatus reports one of the
 * STATE_ constants declared here.
 */
package com.lordalin.adivinapp.interfaces;

import com.lordalin.adivinapp.utils.Callback;

public interface IBluetooth {
	
	/* Constants that indicate the current connection state */
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    
    public void start();
    
    public boolean isAvailable();
    
    public boolean alreadyDiscoverable();

	public void makeDiscoverable();
	
	public boolean isEnabled();
	
	public String getName();
	
	public String getAddress();

	/**
	 * Callbacks are typed on Object, so each implementation decides what payload a found device,
	 * an enable event, a connection or a received message carries.
	 */
	public void setDeviceFoundCallback(Callback<Object> callback);
	
	public void setDiscoveryEndedCallback(Callback<Object> callback);

	public void setCallbackEnabled(Callback<Object> callbackEnabled);
	
	public void setCallbackConnected(Callback<Object> callbackConnected);
	
	public void insecureScan();
	
	public void secureScan();
	
	public void cancelScanDevices();
	
	public void scanDevices();

	public boolean isConnected();

	public void setCallbackMessage(Callback<Object> callbackMessage);
	
	public Long sendMessage(String message);

	public void doDeviceClicked(String address);
	
	public int getStatus();
	
	public String getOpponentName();
	
	public String getOpponentAddress();
	
	public void close();
}
