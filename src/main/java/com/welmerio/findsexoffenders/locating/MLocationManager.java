/*
 * One shared location source for many listener objects. getInstance lazily creates a single
 * instance. On first use, registerLocationUser picks the best enabled provider, subscribes to both
 * GPS and network updates when they are available, and pushes the older of their last known fixes
 * as OnOldLocation. Live fixes from either listener set hasNewLocation and are broadcast through
 * OnLocationChanged. currentLocation and oldFixTime keep the latest state, so later registrants
 * get it replayed at once. Removing the last user stops both listeners and drops the instance, so
 * the next getInstance starts afresh.
 */
package com.welmerio.findsexoffenders.locating;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;

public class MLocationManager {
    public static final int DEFAULT_ACCURACY = 200;

    /**
     * Created lazily by getInstance and cleared to null when the last user unregisters.
     */
    private static MLocationManager instance = null;
    private LocationManager mLocationManager = null;
    /**
     * Only ever set to true within an instance; it decides whether a late registrant gets
     * OnLocationChanged or OnOldLocation.
     */
    public boolean hasNewLocation = false;
    private ArrayList<LocationUserInterface> mMyUsers = new ArrayList<>();
    /**
     * The fix time of the last cached fix that was sent, or 0 once a live fix has arrived.
     */
    private long oldFixTime = 0;
    public Location currentLocation;
    /**
     * Stays 0 while no provider has been chosen, which makes the next registration search again.
     */
    public int currentProvider = 0;

    public static final int ERROR_NO_PROVIDER = 10000;
    public static final int ERROR_ILLEGAL_STATE = 10001;
    public static final int ERROR_LOCATION_UNAVAILABLE = 10002;

    public static final int PROVIDER_NETWORK = 1;
    public static final int PROVIDER_GPS = 2;

    private MLocationManager(){

    }

    public static MLocationManager getInstance(){
        if(instance == null)
            instance = new MLocationManager();
        return instance;
    }

    /**
     * Providers are started on the first registration after creation, or on a later one while none
     * was found. A user already present, compared with equals, is neither added again nor replayed
     * to.
     */
    public boolean registerLocationUser(Context context, LocationUserInterface locationUser){
        // With no provider found yet (currentProvider 0), each registration looks for one again.
        if (mLocationManager == null || currentProvider == 0){
            mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // The user is listed before DealWithLocation, so its error or last known fix reaches
            // it once, from there.
            if(!mMyUsers.contains(locationUser))
                mMyUsers.add(locationUser);
            DealWithLocation();
            return true;
        }
        // A provider is already chosen, so a new user is deduplicated with equals and then
        // replayed the current state at once.
        int cnt = mMyUsers.size();
        for(int i = 0 ; i < cnt ; i ++)
            if(mMyUsers.get(i).equals(locationUser))
                return true;
        mMyUsers.add(locationUser);
        // For example, after a live fix a new user gets OnLocationChanged with that fix; with only
        // a cached fix it gets OnOldLocation with its time; with neither it waits for the next
        // fix.
        if(hasNewLocation)
            locationUser.OnLocationChanged(currentLocation);
        else if(currentLocation != null)
            locationUser.OnOldLocation(oldFixTime, currentLocation);
        return true;
    }

    public boolean unRegisterLocationUser(LocationUserInterface locationUser){
        int cnt = mMyUsers.size();
        for(int i = 0 ; i < cnt ; i ++){
            if(mMyUsers.get(i).equals(locationUser)){
                mMyUsers.remove(i);
                // With no users left, updates to both listener objects are removed and the
                // instance is dropped, so later state starts from fresh defaults.
                if(mMyUsers.size() == 0){
                    mLocationManager.removeUpdates(locationListenerGPS);
                    mLocationManager.removeUpdates(locationListenerNT);
                    mLocationManager = null;
                    instance = null;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for a fine-accuracy, medium-power provider and needs no altitude or bearing; the true
     * argument limits the answer to enabled providers, so null means none is usable.
     */
    String getTheBestProvider(){
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        return mLocationManager.getBestProvider(criteria, true);
    }

    private void DealWithLocation(){
        if (mLocationManager == null)
            sendLocationError(ERROR_ILLEGAL_STATE);
        long fixTime = -1;
        String provider = getTheBestProvider();

        if(provider == null){
            sendLocationError(ERROR_NO_PROVIDER);
        }else if(provider.equals(LocationManager.GPS_PROVIDER)){//if GPS is better choose it
            currentProvider = PROVIDER_GPS;
            // Updates come at most every 500 ms and only after 5 m of movement; the network
            // provider is added as a second source when enabled, and its last fix seeds fixTime.
            mLocationManager.requestLocationUpdates(provider, 500, 5, locationListenerGPS);
            Location newLocation = null;Location location2 = null;
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                String provider2 = LocationManager.NETWORK_PROVIDER;
                mLocationManager.requestLocationUpdates(provider2, 500, 5, locationListenerNT);
                location2 = mLocationManager.getLastKnownLocation(provider2);
                if(location2 != null) fixTime = location2.getTime();
            }
            Location location = mLocationManager.getLastKnownLocation(provider);
            if(location != null){
                // keep the older of the two last known fixes
                if (fixTime == -1 || location.getTime() <= fixTime){
                    fixTime = location.getTime();
                    newLocation = location;
                }else{
                    newLocation = location2;
                }
            }else{
                // When the chosen provider has no fix, the secondary fix is used with its own
                // time; if both are missing, nothing is sent.
                newLocation = location2;
            }
            // fixTime is the chosen fix's getTime() value, which users receive with it.
            if(newLocation != null) sendOldLocation(fixTime,newLocation);

        }else if(provider.equals(LocationManager.NETWORK_PROVIDER)) {//if NT is better choose it.
            // Same steps as the GPS branch with the roles swapped: network is primary, and GPS,
            // when enabled, is secondary.
            currentProvider = PROVIDER_NETWORK;
            mLocationManager.requestLocationUpdates(provider, 500, 5, locationListenerNT);
            Location newLocation = null;Location location2 = null;
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                String provider2 = LocationManager.GPS_PROVIDER;
                mLocationManager.requestLocationUpdates(provider2, 500, 5, locationListenerGPS);
                location2 = mLocationManager.getLastKnownLocation(provider2);
                if(location2 != null) fixTime = location2.getTime();
            }

            Location location = mLocationManager.getLastKnownLocation(provider);
            if(location != null){
                // keep the older of the two last known fixes
                if (fixTime == -1 || location.getTime() <= fixTime){
                    fixTime = location.getTime();
                    newLocation = location;
                }else{
                    newLocation = location2;
                }
            }else{
                newLocation = location2;
            }
            if(newLocation != null) sendOldLocation(fixTime,newLocation);
        }else{
            // Any provider other than GPS or network is not used: users get ERROR_NO_PROVIDER and
            // currentProvider stays 0.
            sendLocationError(ERROR_NO_PROVIDER);
        }
    }

    /**
     * Null entries in the user list are skipped here and in both location broadcasts.
     */
    private void sendLocationError(int errorCode){
        int cnt = mMyUsers.size();
        for (int i = 0 ; i < cnt ; i ++){
            if(mMyUsers.get(i) != null)
                mMyUsers.get(i).OnLocationError(errorCode);
        }
    }
    private void sendOldLocation(long fixTime, Location location){
        if(location == null)
            return;
        // Stored before notifying, so users who register later are replayed this fix.
        oldFixTime = fixTime;
        currentLocation = location;
        int cnt = mMyUsers.size();
        for (int i = 0 ; i < cnt ; i ++){
            if(mMyUsers.get(i) != null)
                mMyUsers.get(i).OnOldLocation(fixTime, location);
        }
    }

    private void sendNewLocation(Location location){
        if(location == null)
            return;
        // oldFixTime is reset because the stored location is now a live fix, not a cached one.
        oldFixTime = 0;
        currentLocation = location;
        int cnt = mMyUsers.size();
        for (int i = 0 ; i < cnt ; i ++){
            if(mMyUsers.get(i) != null)
                mMyUsers.get(i).OnLocationChanged(location);
        }
    }

    /**
     * The two listeners act the same: a fix from either provider marks hasNewLocation and is
     * broadcast through sendNewLocation.
     */
    private final LocationListener locationListenerGPS = new LocationListener() {
        public void onLocationChanged(Location location) {
            hasNewLocation = true;
            sendNewLocation(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
    };
    private final LocationListener locationListenerNT = new LocationListener() {
        public void onLocationChanged(Location location) {
            hasNewLocation = true;
            sendNewLocation(location);
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
    };
}
