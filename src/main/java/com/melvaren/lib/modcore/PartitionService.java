package com.melvaren.lib.modcore;

/**
 * 数据分片状态
 */
public class PartitionService {
    private String databasePath;

    public PartitionService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    private native int queryPieceState(String databasePath, int pieceId);

    public int queryPieceState(int pieceId) {
        return queryPieceState(databasePath, pieceId);
    }
}
