// Stand-in for the Flutter embedding (io.flutter.*), which no registry serves. The project only
// passes the registry on, so it has no members here.
package io.flutter.view;

public interface TextureRegistry {}
