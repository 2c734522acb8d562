package com.ralvavan.dp.reader;

/**
 * The reader activity the kiosk starts (ReaderIntent names it): the reader itself, declared under its own name.
 */
public class ReaderPrivateActivity extends ReaderActivity
{
}
