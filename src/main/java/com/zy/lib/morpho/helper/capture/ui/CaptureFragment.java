/*
 * Launches ProcessBioActivity from a fragment and reports what it returns. The factory stores a
 * tag identifier, a CaptureDto and a ResponseReceiver in the arguments, onCreate launches the
 * activity once, and onActivityResult turns the returned extras into a CaptureResult sent through
 * the receiver. A saved-state flag keeps a recreated fragment from launching the activity a second
 * time. Every reported outcome uses code 1100 with the CaptureResult under "responseBean"; only
 * RESULT_OK with request code 8000, or RESULT_CANCELED, leads to a send.
 */
package com.zy.lib.morpho.helper.capture.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zy.lib.morpho.helper.receiver.CaptureResult;
import com.zy.lib.morpho.helper.receiver.ResponseReceiver;
import com.zy.lib.morpho.util.ErrorEnum;

public class CaptureFragment extends Fragment {
    /**
     * Receiver that every outcome is sent through; it comes from the arguments, so it stays null
     * if the fragment was created without them.
     */
    private ResponseReceiver resultSender;
    /**
     * Tag the presenter added this fragment under; it is copied into each CaptureResult so the
     * presenter can find and remove this fragment.
     */
    private String identifier;
    private CaptureDto requestDto;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are re-read on every creation, including after recreation, because these
        // fields are not saved anywhere else.
        restoreArguments(getArguments());
        // Example: on first creation the saved state is null, so the activity starts; after a
        // rotation onSaveInstanceState has stored true, so it is not started again.
        if (!isTaskRunning(savedInstanceState)) {
            launchCaptureActivity();
        }
    }

    private void restoreArguments(Bundle arguments) {
        if (arguments != null) {
            resultSender = arguments.getParcelable("result");
            identifier = arguments.getString("identificador");
            requestDto = arguments.getParcelable("requestBean");
        }
    }

    public static CaptureFragment newInstance(String identifier,
                                              CaptureDto request,
                                              ResponseReceiver receiver) {
        Bundle bundle = new Bundle();
        bundle.putString("identificador", identifier);
        bundle.putParcelable("result", receiver);
        bundle.putParcelable("requestBean", request);

        CaptureFragment fragment = new CaptureFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any saved state means the activity was already launched, because onCreate launches it
        // before state can ever be saved.
        outState.putBoolean("isRunningTask", true);
    }

    private boolean isTaskRunning(Bundle savedInstanceState) {
        return savedInstanceState != null
                && savedInstanceState.getBoolean("isRunningTask", false);
    }

    private void launchCaptureActivity() {
        Intent intent = new Intent(getActivity(), ProcessBioActivity.class);
        intent.putExtra("capturaDto", requestDto);
        // 8000 is the request code that onActivityResult checks before reading the extras.
        startActivityForResult(intent, 8000);
    }

    @Override
    public void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        // The identifier is set before any branch so every sent result, success or error, names
        // this fragment.
        CaptureResult response = new CaptureResult();
        response.identifier = identifier;

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 8000) {
                Bundle activityResult = data.getExtras();
                boolean isError = false;
                if (activityResult != null) {
                    // -1 marks a missing code; ProcessBioActivity always puts coError, so extras
                    // without it give -1 and fall to the ERROR_CAPTURA branch.
                    int coError = activityResult.getInt("coError", -1);
                    String deError = activityResult.getString("deError","");

                    if (coError != -1) {
                        response.errorCode = coError;
                        response.deError = deError;

                        response.sensorName = activityResult.getString("sensorName", "");
                        response.productDescriptor = activityResult.getString("productDescriptor", "");

                        response.template = activityResult.getByteArray("template");
                        response.wsq = activityResult.getByteArray("wsq");
                        response.lastImage = activityResult.getByteArray("lastImage");
                        response.lastImageWidth = activityResult.getInt("lastImageWidth");
                        response.lastImageHeight = activityResult.getInt("lastImageHeight");

                        // The result is added to the received extras bundle itself, so the
                        // receiver also gets the raw fields next to responseBean.
                        activityResult.putParcelable("responseBean", response);
                        resultSender.send(1100, activityResult);
                    } else {
                        isError = true;
                    }
                } else {
                    isError = true;
                }

                // Reached when the extras are null or carry no coError; a fresh bundle holds only
                // the ERROR_CAPTURA result.
                if (isError){
                    Bundle errorBundle = new Bundle();
                    response.errorCode = ErrorEnum.ERROR_CAPTURA.key;
                    response.deError = ErrorEnum.ERROR_CAPTURA.value;
                    errorBundle.putParcelable("responseBean", response);
                    resultSender.send(1100, errorBundle);
                }

            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Bundle errorBundle = new Bundle();
            response.errorCode = ErrorEnum.CANCELADO.key;
            response.deError = ErrorEnum.CANCELADO.value;
            errorBundle.putParcelable("responseBean", response);
            resultSender.send(1100, errorBundle);
        }
    }
}
