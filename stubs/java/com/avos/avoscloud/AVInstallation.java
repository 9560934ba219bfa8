/*
 * Stand-in for the push service's installation (LeanCloud push): a plain stand-in with the member the
 * app calls. The push service itself is not rebuilt. The installation id is a UUID made on first use
 * and kept for the life of the process.
 */
package com.avos.avoscloud;

import java.util.UUID;

public class AVInstallation {

    private static AVInstallation currentInstallation;

    private final String installationId = UUID.randomUUID().toString();

    private AVInstallation() {
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (currentInstallation == null) {
            currentInstallation = new AVInstallation();
        }
        return currentInstallation;
    }

    public String getInstallationId() {
        return installationId;
    }
}
