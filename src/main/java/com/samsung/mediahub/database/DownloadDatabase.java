package com.samsung.mediahub.database;

public class DownloadDatabase {
}
