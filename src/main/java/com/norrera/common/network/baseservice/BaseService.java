/*
 * Wraps one HTTP request made through the NetHandler singleton and reports its outcome to a
 * Listener. Every instance adds itself to a static list when constructed and is taken off when its
 * request succeeds or fails, when it is cancelled, or by the cancelAll methods. This list lets
 * cancelAll notify and cancel outstanding services, either all of them or those sharing a
 * groupTag. Callers set param and groupTag before calling one of the xxxWithApi methods; on
 * success result holds the response JSON as a string.
 */
package com.norrera.common.network.baseservice;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.norrera.common.AppDef;
import com.norrera.common.network.nethandler.NetHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class BaseService {

    /**
     * Failure receives either the network's response or a synthetic NetworkResponse whose status
     * code is AppDef.TTErrorCodeRequestCancel when the service is cancelled.
     */
    public interface Listener {
        void onServiceFailed(BaseService bs, NetworkResponse response);

        void onServiceSuccess(BaseService bs, String result);
    }

    /**
     * Handle returned by NetHandler; cancel and cancelAll(int) pass it back to cancel the
     * in-flight request.
     */
    public Object requestTag;

    public String result;
    public JSONObject param;
    public String userInfo;

    /**
     * Group id matched by cancelAll(int); it defaults to 0 when never set.
     */
    public int groupTag;

    /**
     * Set to null by the cancelAll methods, so a response arriving after cancellation is not
     * reported a second time.
     */
    public Listener mListener;

    private static List<BaseService> mServiceList = new ArrayList<BaseService>();
    private static Lock serviceListLock = new ReentrantLock();

    public BaseService() {
        // Stays listed until removeService or cancelAll() clears the list; a service that never
        // sends a request has no listener and is skipped by cancelAll(int).
        mServiceList.add(this);
    }

    /**
     * The GET, PUT and DELETE variants below follow the same pattern: pass param to NetHandler,
     * keep the returned tag, then parse, notify mListener and deregister.
     */
    public void postWithApi(String api, final Listener listener) {
        mListener = listener;

        requestTag = NetHandler.sharedInstance().sendPostRequest(api, param,
                new NetHandler.Listener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // result is set before the listener runs, so onServiceSuccess and anything
                        // reading bs.result see the same string.
                        parseResponse(response);
                        if (mListener != null) {
                            mListener.onServiceSuccess(BaseService.this, result);
                        }
                        removeService(BaseService.this);
                    }

                    @Override
                    public void onErrorResponse(NetworkResponse networkResponse) {
                        if (mListener != null) {
                            mListener.onServiceFailed(BaseService.this, networkResponse);
                        }
                        removeService(BaseService.this);
                    }
                });
    }

    public void getWithApi(String api, final Listener listener) {
        mListener = listener;

        requestTag = NetHandler.sharedInstance().sendGetRequest(api, param, new NetHandler.Listener() {
            @Override
            public void onResponse(JSONObject response) {
                parseResponse(response);
                if (mListener != null) {
                    mListener.onServiceSuccess(BaseService.this, result);
                }
                removeService(BaseService.this);
            }

            @Override
            public void onErrorResponse(NetworkResponse networkResponse) {
                if (mListener != null) {
                    mListener.onServiceFailed(BaseService.this, networkResponse);
                }
                removeService(BaseService.this);
            }
        });
    }

    public void putWithApi(String api, final Listener listener) {
        mListener = listener;

        requestTag = NetHandler.sharedInstance().sendPutRequest(api, param,
                new NetHandler.Listener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                        if (mListener != null) {
                            mListener.onServiceSuccess(BaseService.this, result);
                        }
                        removeService(BaseService.this);
                    }

                    @Override
                    public void onErrorResponse(NetworkResponse networkResponse) {
                        if (mListener != null) {
                            mListener.onServiceFailed(BaseService.this, networkResponse);
                        }
                        removeService(BaseService.this);
                    }
                });
    }

    public void deleteWithApi(String api, final Listener listener) {
        mListener = listener;

        requestTag = NetHandler.sharedInstance().sendDeleteRequest(api, param,
                new NetHandler.Listener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                        if (mListener != null) {
                            mListener.onServiceSuccess(BaseService.this, result);
                        }
                        removeService(BaseService.this);
                    }

                    @Override
                    public void onErrorResponse(NetworkResponse networkResponse) {
                        if (mListener != null) {
                            mListener.onServiceFailed(BaseService.this, networkResponse);
                        }
                        removeService(BaseService.this);
                    }
                });
    }

    /**
     * requestTag is not assigned for uploads, so cancel and cancelAll(int) only notify and
     * deregister; only cancelAll() reaches the transfer, through cancelAllRequest.
     */
    public void uploadWithApi(String api, ArrayList<String> files, final Listener listener) {
        mListener = listener;

        NetHandler.sharedInstance().sendUploadFileRequest(api, null, files, new NetHandler.Listener() {
            @Override
            public void onResponse(JSONObject response) {
                parseResponse(response);
                if (mListener != null) {
                    mListener.onServiceSuccess(BaseService.this, result);
                }
                removeService(BaseService.this);
            }

            @Override
            public void onErrorResponse(NetworkResponse networkResponse) {
                if (mListener != null) {
                    mListener.onServiceFailed(BaseService.this, networkResponse);
                }
                removeService(BaseService.this);
            }
        }, new Response.ProgressListener() {//显示进度
            // Progress is only printed to standard output.
            public void onProgress(long transferredBytes, long totalSize) {
                System.out.println("upload videoPath progress sended：" + transferredBytes + "totalSize: " + totalSize);
            }
        });
    }
    private void parseResponse(JSONObject response) {
        try {
            // A null response makes toString throw; it is caught here, result keeps its previous
            // value, and the listener is still called.
            result = response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the tracked request if there is one, then reports the synthetic cancel code to the
     * listener and deregisters; it runs even when no request was ever sent.
     */
    public void cancel() {
        if (requestTag != null) {
            NetHandler.sharedInstance().cancelRequest(requestTag);
            requestTag = null;
        }
        if (mListener != null) {
            mListener.onServiceFailed(this, new NetworkResponse(AppDef.TTErrorCodeRequestCancel, null, null, false));
        }
        removeService(this);
    }

    public static void cancelAll(int groupTag) {

        serviceListLock.lock();
        // Matches are collected and removed after the loop, because removing from mServiceList
        // while iterating it would throw ConcurrentModificationException. Services whose listener
        // is already null are skipped and stay listed.
        ArrayList<BaseService> removedServices = new ArrayList<BaseService>();
        try {
            for (BaseService bs : mServiceList) {
                if (bs.mListener != null && bs.groupTag == groupTag) {
                    bs.mListener.onServiceFailed(bs, new NetworkResponse(AppDef.TTErrorCodeRequestCancel, null, null, false));
                    bs.mListener = null;
                    if (bs.requestTag != null) {
                        NetHandler.sharedInstance().cancelRequest(bs.requestTag);
                    }
                    removedServices.add(bs);
                }
            }
            mServiceList.removeAll(removedServices);
        } catch (Exception e) {
        } finally {
            serviceListLock.unlock();
        }
    }

    /**
     * Notifies every service that still has a listener, then cancels all NetHandler requests at
     * once and empties the list, including services without a listener.
     */
    public static void cancelAll() {
        serviceListLock.lock();
        try {
            for (BaseService bs : mServiceList) {
                if (bs.mListener != null) {
                    bs.mListener.onServiceFailed(bs, new NetworkResponse(AppDef.TTErrorCodeRequestCancel, null, null, false));
                    bs.mListener = null;
                }
            }
            NetHandler.sharedInstance().cancelAllRequest();
            mServiceList.clear();
        } catch (Exception e) {
        } finally {
            serviceListLock.unlock();
        }

    }

    /**
     * Shared by the completion, failure and cancel paths; removing a service that is no longer
     * listed does nothing.
     */
    private static void removeService(BaseService bs) {
        serviceListLock.lock();
        try {
            mServiceList.remove(bs);
        } catch (Exception e) {
        } finally {
            serviceListLock.unlock();
        }
    }
}
