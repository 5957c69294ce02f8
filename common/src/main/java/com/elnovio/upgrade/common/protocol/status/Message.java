/*
 * Base for text statuses that may carry a Location, used by Failure, Warning and StepProgress;
 * equality requires the same concrete class.
 */
package com.elnovio.upgrade.common.protocol.status;

public abstract class Message implements Status {

    private final String _message;
    private final Location _location;

    public Message(String message, Location location) {
        this._message = message;
        this._location = location;
    }

    public String message() {
        return _message;
    }

    public Location location() {
        return _location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match, so a Warning and a Failure with the same text and location are
        // never equal.
        if (o == null || o.getClass() != this.getClass()) return false;

        Message message = (Message)o;

        if (_location != null ? !_location.equals(message._location) : message._location != null) return false;
        // The message text must be non-null here and in hashCode, while the location may be null.
        if (!_message.equals(message._message)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = _message.hashCode();
        result = 31 * result + (_location != null ? _location.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        String simpleName = getClass().getSimpleName();
        // For example, a Warning with text x and no location prints as Warning: 'x'.
        if (_location == null) {
            return String.format("%s: '%s'", simpleName, _message);
        }
        return String.format("%s: '%s' at '%s'", simpleName, _message, _location);
    }
}
