package acme

uses java.util.List

class Greeting {
  var _names : List<String>

  function greet() : String {
    return "Hello " + _names.join(", ")
  }
}
