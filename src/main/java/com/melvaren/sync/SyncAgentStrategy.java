/*
 * Drives a SyncAgent through rounds of push and pull and reduces their result codes to one return
 * value. syncData pushes and then pulls, pushData only pushes, and pullData pulls and pushes in
 * between when the pull asks for it. A push returning -510 triggers a full pull in mode 1 before
 * the push is repeated, and a push returning -500 is simply repeated. Each agent call receives
 * params.copy() rather than params itself. The static piece id set through setPieceId is shared by
 * every instance and picks the pull mode that syncData uses.
 */
package com.melvaren.sync;

import com.melvaren.lib.common.http.RequestParams;
import com.melvaren.lib.common.log.Logger;
import com.melvaren.lib.common.log.PerfTracer;

/**
 * 同步代理策略
 */
public class SyncAgentStrategy {

    /**
     * A negative value, such as the initial -1, means no piece is set, so checkPieceState falls
     * back to mode 3.
     */
    private static int pieceId = -1;

    /**
     * Returns the pull mode for syncData: 3 by default, and 2 only when a piece id is set and the
     * partition service reports state 0 for it. The handle is released in finally, even when the
     * query throws.
     */
    private int checkPieceState(SyncAgent agent) {

        int state = 3;
        if (pieceId >= 0) {
            SyncAgent.ServiceHandle handle = agent.getSession();
            int pieceState;
            try {
                pieceState = handle.getManager().getPartitionService().queryPieceState(pieceId);
            } finally {
                handle.release();
            }
            if (pieceState == 0) {
                state = 2;
            }
        }
        return state;

    }

    public static void setPieceId(int pieceId) {
        SyncAgentStrategy.pieceId = pieceId;
    }

    public int syncData(SyncAgent agent, RequestParams params) {

        int state = 0;
        int count = 0;
        while (true) {
            PerfTracer.begin("/T/SyncAgentStrategy/syncData/push", true);
            state = agent.push(params.copy(), true);
            PerfTracer.end("/T/SyncAgentStrategy/syncData/push");
            Logger.debug("SyncAgentStrategy", "pushToSyncServer result: " + state);
            // Codes -510 and -500 are retry requests rather than failures, and every other
            // negative code ends the round.
            if (state < 0 && state != -510 && state != -500) {
                return state;
            }

            if (state == -510) {
                PerfTracer.begin("/T/SyncAgentStrategy/syncData/pull", true);
                int pullState = agent.pull(params.copy(), 1);
                PerfTracer.end("/T/SyncAgentStrategy/syncData/pull");
                if (pullState < 0) {
                    // A failed full pull returns the push code -510, not the pull code. On success
                    // the loop goes round and pushes again, because the branch below skips -510.
                    return state;
                }
            }
            if (state != -510 && state != -500) {
                PerfTracer.begin("/T/SyncAgentStrategy/syncData/pull", true);
                RequestParams wrappedParams = params.copy();
                // Push code 2 means there was nothing to push, so the pull reuses the last piece
                // info.
                if (state == 2) {
                    wrappedParams.setUseLastPieceInfo(true);
                }
                Logger.debug("MMRHttp", "useLastPieceInfo = " + wrappedParams.isUseLastPieceInfo());
                state = agent.pull(wrappedParams, checkPieceState(agent));
                count++;
                PerfTracer.end("/T/SyncAgentStrategy/syncData/pull");
                if (state <= 0) {
                    return state;
                } else if (state == 10 || state == 4) {
                    // count grows only on pulls, so a 10 or 4 repeats the whole push-then-pull
                    // once. A second 10 or 4 is returned as it is.
                    if (count == 1) {
                        // pull once more when the first pull returns 10 or 4
                        continue;
                    }
                }
                break;
            }
        }
        Logger.debug("SyncAgentStrategy", "pullFromSyncServer result: " + state);
        return state;

    }

    public int pushData(SyncAgent agent, RequestParams params) {

        int state = 0;
        while (true) {
            PerfTracer.begin("/T/SyncAgentStrategy/syncData/push", true);
            state = agent.push(params.copy(), true);
            PerfTracer.end("/T/SyncAgentStrategy/syncData/push");
            Logger.debug("SyncAgentStrategy", "pushToSyncServer result: " + state);
            if (state < 0 && state != -510 && state != -500) {
                return state;
            }

            if (state == -510) {
                PerfTracer.begin("/T/SyncAgentStrategy/syncData/pull", true);
                int pullState = agent.pull(params.copy(), 1);
                PerfTracer.end("/T/SyncAgentStrategy/syncData/pull");
                if (pullState < 0) {
                    return state;
                }
            }

            // Returns the first push code that is neither a retry request nor a failure, for
            // example 1, 2 or 3.
            if (state == -510 || state == -500) {
                continue;
            }
            return state;
        }

    }

    public int pullData(SyncAgent agent, RequestParams params) {

        int state = 0;
        int count = 0;
        while (true) {
            PerfTracer.begin("/T/SyncAgentStrategy/syncData/pull", true);
            state = agent.pull(params.copy(), 2);
            PerfTracer.end("/T/SyncAgentStrategy/syncData/pull");
            count++;
            // Pull code -100 is already caught by this test, so in practice only 10 enters the
            // push loop below.
            if (state <= 0) {
                return state;
            } else if (state == 10 || state == -100) {
                // 需要先推送数据
                do {
                    PerfTracer.begin("/T/SyncAgentStrategy/syncData/push", true);
                    state = agent.push(params.copy(), true);
                    PerfTracer.end("/T/SyncAgentStrategy/syncData/push");
                    Logger.debug("SyncAgentStrategy", "pushToSyncServer result: " + state);
                    if (state < 0 && state != -510 && state != -500) {
                        return state;
                    }

                    if (state == -510) {
                        PerfTracer.begin("/T/SyncAgentStrategy/syncData/pull", true);
                        int pullState = agent.pull(params.copy(), 1);
                        PerfTracer.end("/T/SyncAgentStrategy/syncData/pull");
                        if (pullState < 0) {
                            return state;
                        }
                    }
                    // Leaving this loop, state holds the push code instead of the pull code, for
                    // example 1.
                    if (state != -510 && state != -500) {
                        break;
                    }
                } while (true);
            }
            // push never returns 10 or 4, so after a push this breaks and the push code is
            // returned. Only a first pull returning 4 leads to a second pull.
            if (state != 10 && state != 4) {
                break;
            } else if (count != 1) {
                break;
            }
            // pull once more when the first pull returns 10 or 4
        }
        Logger.debug("SyncAgentStrategy", "pullFromSyncServer result: " + state);
        return state;

    }

}
