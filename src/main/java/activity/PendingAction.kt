package activity

/** An action waiting to run once. */
class PendingAction(var action: Runnable?)
