// Stand-in for the PDF engine com.zaltero.sdk (not served; a licensed native renderer). It renders
// nothing: the engine is only usable once Library.initialize accepted a licence, and this stand-in
// accepts none, so every engine call after that fails with PDFException, as an unlicensed engine does.
// FileReaderCallback: a document source the engine reads block by block.
package com.zaltero.sdk.common.fxcrt;

public abstract class FileReaderCallback
{
    public abstract int getSize();

    public abstract boolean readBlock(byte[] buffer, int offset, long size);

    public abstract void release();
}
