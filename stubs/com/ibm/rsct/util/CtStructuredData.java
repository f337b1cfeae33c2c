// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it keeps resources in memory (see com.ibm.rsct.rmcjni.McApi).
package com.ibm.rsct.util;

/**
 * Positional fields of an action's input or output.
 */
public class CtStructuredData extends CtDataType {
	private static final long serialVersionUID = 1L;

	private final CtDataType[] data;

	public CtStructuredData(CtDataType[] data) {
		this.data = (data == null) ? new CtDataType[0] : data;
	}

	public CtDataType[] getData() {
		return data;
	}

	/**
	 * @throws CuException when the index is outside the fields
	 */
	public CtDataType getData(int index) throws CuException {
		if (index < 0 || index >= data.length) {
			throw new CuException(CuException.BAD_INDEX, "No field " + index + " in structured data of " + data.length + " fields");
		}
		return data[index];
	}

	public int getElementCount() {
		return data.length;
	}
}
