/*
 * Handles the server's reply to a profile save for one user. When the status is "0", it stores the
 * edited user and clears the editing flag. It sends max heart rate updates for run and cycle when
 * the fragment flags ask for them, then schedules delayed refreshes of user types and, when a max
 * HR changed, training sessions on the fragment's handler. A screen switch message follows after
 * 20 seconds. Any other status, or a failed request, dismisses the loading dialog and may show an
 * error dialog; the fragment's flags, adapter and handler are the state read throughout.
 */
package com.belbemex.gomorerunner.fragments;

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserTrainingSession;
import com.belbemex.gmdbsdk.GMUserType;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHNormalResponse;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingSession;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingSessionDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUserType;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUserTypeDetail;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorekit.GoMoreKit;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

class EditUserProfileSaveCallback implements GMSHCallbacks<GMSHNormalResponse> {

    /**
     * Supplies the max HR flags, the edit list adapter, the handler used for delayed work, and the
     * context for dialogs and strings.
     */
    final EditUserProfileFragment fragment;
    /**
     * The edited user; it is written locally only after the server reports status "0".
     */
    final GMUser gmUser;

    EditUserProfileSaveCallback(EditUserProfileFragment fragment, GMUser user) {
        this.fragment = fragment;
        this.gmUser = user;
    }

    @Override
    public void onSuccess(GMSHNormalResponse response) {
        // Only the exact status string "0" counts as success; any other value goes to the unknown
        // error dialog.
        if (response.getStatus().equals("0")) {
            // Persisting here, after the server accepted the change, keeps the local user from
            // holding values the server rejected.
            this.gmUser.update();
            GMSharedPreferences.putBoolean("KEY_EDITING", false);
            if (this.fragment.mNeedUpdateMaxHRRun) {
                // The run value is read from the adapter's row at index 4, so that row must hold
                // digits; text such as "" or "180 bpm" makes Integer.valueOf throw inside this
                // callback. The reply to this request is ignored either way.
                GMSHInterfaces.requestMaxHRUpdate(GMSharedPreferences.getString("KEY_TOKEN"), "run",
                        Integer.valueOf(this.fragment.mEditUserProfileListAdapter.getContentList().get(4).getContent()),
                        new GMSHCallbacks<GMSHNormalResponse>() {
                    @Override
                    public void onSuccess(GMSHNormalResponse response) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
            }

            if (this.fragment.mNeedUpdateMaxHRCycle) {
                // The same request for cycling reads index 5; both requests may be sent, one or
                // neither, depending on the two flags.
                GMSHInterfaces.requestMaxHRUpdate(GMSharedPreferences.getString("KEY_TOKEN"), "cycle",
                        Integer.valueOf(this.fragment.mEditUserProfileListAdapter.getContentList().get(5).getContent()),
                        new GMSHCallbacks<GMSHNormalResponse>() {
                    @Override
                    public void onSuccess(GMSHNormalResponse response) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
            }

            // Refresh the stored user types after the server has processed the update
            this.fragment.mHandler.postDelayed(() -> GMSHInterfaces.getUserType("run,indoorrun,cycle,indoorcycle",
                    GMDBManager.getUser().getToken(), GoMoreKit.SDK.version(), new GMSHCallbacks<GMSHUserType>() {
                @Override
                public void onSuccess(GMSHUserType type) {
                    // Each returned type detail is upserted: a known type id is updated in place,
                    // an unknown one is inserted as a new row.
                    if (type.getStatus().equals("0")) {
                        for (GMSHUserTypeDetail detail : type.getData()) {
                            GMUserType userTypeById = GMDBManager.getUserTypeById(detail.getTypeId());
                            if (userTypeById != null) {
                                userTypeById.setHRAvg(detail.getHRAvg());
                                userTypeById.setHRMax(detail.getHRMax());
                                userTypeById.setCheckSum(detail.getChecksum());
                                userTypeById.setPreAerobic(detail.getPreAerobic());
                                userTypeById.setPreAnaerobic(detail.getPreAnaerobic());
                                userTypeById.setStaminaLevel(detail.getStaminaLevel());
                                userTypeById.update();
                                // Skips the insert below so an existing type is never stored
                                // twice.
                                continue;
                            }
                            GMUserType newType = new GMUserType();
                            newType.setPK_TypeId(detail.getTypeId());
                            newType.setHRAvg(detail.getHRAvg());
                            newType.setHRMax(detail.getHRMax());
                            newType.setCheckSum(detail.getChecksum());
                            // The owner id is read from the database user when the reply arrives,
                            // not from the gmUser field.
                            newType.setFK_UserId(GMDBManager.getUser().getPK_UserId());
                            newType.setPreAerobic(detail.getPreAerobic());
                            newType.setPreAnaerobic(detail.getPreAnaerobic());
                            newType.setStaminaLevel(detail.getStaminaLevel());
                            GMDBManager.insert(newType);
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                }
            }), 5000L);
            // Sessions are refetched only when at least one max HR was sent, since those are the
            // cases handled above.
            if (this.fragment.mNeedUpdateMaxHRRun || this.fragment.mNeedUpdateMaxHRCycle) {
                // Replace the stored training sessions with the ones from the server
                this.fragment.mHandler.postDelayed(() -> GMSHInterfaces.requestTrainingSession(GMSharedPreferences.getString("KEY_TOKEN"),
                        new GMSHCallbacks<GMSHTrainingSession>() {
                    @Override
                    public void onSuccess(GMSHTrainingSession session) {
                        if (session.getStatus().equals("0")) {
                            // All stored sessions are removed only after a "0" status, so a failed
                            // or non-"0" reply leaves the old ones in place.
                            GMDBManager.batchDeleteTrainingSession();
                            for (GMSHTrainingSession.TrainingType trainingType : session.getTrainingTypeList()) {
                                for (GMSHTrainingSessionDetail sessionDetail : trainingType.getTrainingSessionDetailList()) {
                                    for (GMSHTrainingSessionDetail.TrainingDetail trainingDetail : sessionDetail.getTrainingDetailList()) {
                                        for (GMSHTrainingSessionDetail.TrainingDetail.TrainingDescription description : trainingDetail.getTrainingDescriptionList()) {
                                            // One row is stored per description, flattening type,
                                            // session name, training effect and description into
                                            // each row.
                                            GMUserTrainingSession userSession = new GMUserTrainingSession();
                                            userSession.setFK_TypeId(trainingType.getType());
                                            userSession.setSession(sessionDetail.getTrainingName());
                                            userSession.setTrainingEffect(trainingDetail.getTrainingEffect());
                                            userSession.setIndex(description.getIndex());
                                            userSession.setType(description.getType());
                                            userSession.setHRZone(description.getHRZone());
                                            userSession.setDuration(description.getDuration());
                                            // Pace is 3600 divided by speed, truncated to int: a
                                            // speed of 12.0 gives 300 and 7.0 gives 514. A speed
                                            // of 0 gives infinity, which the int cast turns into
                                            // Integer.MAX_VALUE.
                                            userSession.setPace((int) (3600.0F / description.getSpeed()));
                                            userSession.setPower(description.getPower());
                                            GMDBManager.insert(userSession);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }), 5000L);
            }

            // The switch is scheduled for 20 seconds whether or not the 5 second refreshes have
            // finished; it does not wait for their replies.
            this.fragment.mHandler.sendEmptyMessageDelayed(EditUserProfileFragment.HANDLER_SWITCH_SCREEN, 20000L);
        } else {
            // The loading dialog is closed before the generic error is shown so the two do not
            // overlap.
            GoMoreUtils.DismissLoadingDialog();
            GoMoreUtils.ShowMessageDialog(this.fragment.getFragmentManager(), this.fragment,
                    this.fragment.getString(R.string.unknown_error),
                    this.fragment.getString(android.R.string.ok),
                    null, false, 0);
        }

    }

    @Override
    public void onFailure(Exception e) {
        GoMoreUtils.DismissLoadingDialog();
        // An error dialog appears only when the network check fails; if the network looks fine,
        // the dialog is just dismissed with no message.
        if (!GoMoreUtils.IsNetworkFine(this.fragment.getActivity())) {
            GoMoreUtils.ShowMessageDialog(this.fragment.getFragmentManager(),
                    this.fragment, this.fragment.getString(R.string.network_error),
                    this.fragment.getString(android.R.string.ok),
                    null, false, 0);
        }

    }
}
