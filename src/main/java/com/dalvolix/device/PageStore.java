/*
 * Builds an index from a file of entries, each a page id followed by a list of page ids that ends
 * with -1, and maps each id to the buffer offset of its list. materialize(refId) joins the listed
 * pages, fetched through the session's device, into one temp file and deletes each page file after
 * copying it. Ids not in the index are read straight from the device. The in-memory reader is kept
 * so materialize can revisit offsets.
 */
package com.dalvolix.device;

import com.dalvolix.util.Log;
import com.dalvolix.util.TempFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PageStore {
	private final String logTag = getClass().getSimpleName();
	private final DeviceSession listener;

	private Map pageMap = new HashMap();

	private IntStreamReader reader;

	public PageStore(File file, DeviceSession listener) throws IOException {
		this.listener = listener;
		this.reader = new IntStreamReader(this, file);
		// The first int is the entry count.
		int entryCount = this.reader.readInt();
		int i = 0;
		// Each entry: a page id followed by a list of page ids ending with -1
		while (i < entryCount) {
			// An entry running past the buffer end stops indexing there, keeping the entries
			// already read.
			try {
				int pageId = this.reader.readInt();
				// The offset is taken after the page id, so it points at the first list element.
				// For example, the ints [1, 7, 3, 4, -1] map id 7 to offset 8, and materialize
				// copies pages 3 and 4.
				int fileOffset = this.reader.getOffset();
				while (this.reader.readInt() != -1) {
				}
				// A repeated page id replaces the earlier entry.
				this.pageMap.put(Integer.valueOf(pageId),
						Integer.valueOf(fileOffset));
				i++;
			} catch (IOException e) {
				break;
			}
		}
	}

	public File materialize(int refId) throws IOException {
		Integer offset = (Integer) this.pageMap.get(Integer.valueOf(refId));
		if (offset != null) {
			File temp = TempFiles.createTempFile();
			FileOutputStream out = new FileOutputStream(temp);

            int currentOffset = offset.intValue();
            try {
                while (true) {
                    // Throws if the list runs past the buffer; the finally block still closes the
                    // output stream.
                    int pageId = this.reader.readIntAt(currentOffset);
                    if (pageId != -1) {
                        File pageFile = this.listener.getDevice().readFile(pageId);
                        FileInputStream in = new FileInputStream(pageFile);
                        try {
                            byte[] buffer = new byte[4096];
                            while (true) {
                                int bytesRead = in.read(buffer);
                                if (bytesRead <= 0) {
                                    break;
                                }
                                out.write(buffer, 0, bytesRead);
                            }
                        } finally {
                            in.close();
                        }
                        try {
                            // A failed delete is only logged.
                            if (!pageFile.delete()) {
                                Log.debug(this.logTag, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ DELETE FAIL ");
                            }
                        } catch (Exception e) {
                        }
                        currentOffset += 4;
                    } else {
                        return temp;
                    }
                }
            } finally {
                out.close();
            }
        } else {
			// Unindexed ids are returned as the device's own file, not a temp copy.
			return this.listener.getDevice().readFile(refId);
		}
	}
}
