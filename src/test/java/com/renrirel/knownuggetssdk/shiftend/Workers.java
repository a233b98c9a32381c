package com.renrirel.knownuggetssdk.shiftend;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.UUID;

import kotlinx.coroutines.Dispatchers;

/** Test support: the parameters WorkManager hands a worker; only its input data is read. */
final class Workers {
    private Workers() {
    }

    static AutoClockOutWorker autoClockOut(Context context, Data input) {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, Dispatchers.getUnconfined(),
                null, null, null, null);
        return new AutoClockOutWorker(context, params);
    }
}
