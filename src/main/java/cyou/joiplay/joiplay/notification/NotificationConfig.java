/*
 * Empty final class that declares no fields, constructors or methods.
 */
package cyou.joiplay.joiplay.notification;

public final class NotificationConfig {
}
