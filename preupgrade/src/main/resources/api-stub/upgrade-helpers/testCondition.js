// The helper classes that the preupgrade steps' rewrites call; the steps run on releases up to EMERALD.
release <= EMERALD
