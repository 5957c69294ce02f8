package gw.util

class BaseHelper {
  static function twice(s : String) : String {
    return s + s
  }
}
