package core;

import android.location.Location;
import android.location.LocationManager;

/** Reads the last known location into out[0]: mode 1 from the network provider, else from GPS. */
public final class LocationThread extends Thread {
    private final Location[] out;
    private final LocationManager locationManager;
    private final int mode;

    public LocationThread(Location[] out, LocationManager locationManager, int mode) {
        this.out = out;
        this.locationManager = locationManager;
        this.mode = mode;
    }

    /** DeviceInfoTask reads out[0] right after start(): the lookup ends before start returns. */
    @Override
    public synchronized void start() {
        super.start();
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        String provider = mode == 1 ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            out[0] = locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            out[0] = null;
        }
    }
}
