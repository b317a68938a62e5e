package com.dornevia.falcon.service.bytestream;

/**
 * Flash layout of the TV box: total size, sector size and page size in bytes.
 */
public final class FwuFlashInfoResponse {
    private final long flashSize;
    private final int sectorSize;
    private final int pageSize;

    public FwuFlashInfoResponse(long flashSize, int sectorSize, int pageSize) {
        this.flashSize = flashSize;
        this.sectorSize = sectorSize;
        this.pageSize = pageSize;
    }

    public long getFlashSize() {
        return flashSize;
    }

    public int getSectorSize() {
        return sectorSize;
    }

    public int getPageSize() {
        return pageSize;
    }
}
