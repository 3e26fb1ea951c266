// Stand-in for the Bralavo/MP ad SDK's background job.
package com.ralnorio.common.log.task;

public abstract class TaskCallback implements Runnable {
}
