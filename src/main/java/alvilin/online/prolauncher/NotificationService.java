/*
 * Empty FirebaseMessagingService subclass; all message handling is inherited unchanged.
 */
package alvilin.online.prolauncher;

import com.google.firebase.messaging.FirebaseMessagingService;

public class NotificationService extends FirebaseMessagingService {
}
