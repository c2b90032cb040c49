package queue

import transport.SendRequest

// Sends a transport's request at once (BackgroundTask's last kind uploads it at the highest priority).
class RetryWorker(val transport: Transport) {
    class Transport(val sendRequest: SendRequest)
}
