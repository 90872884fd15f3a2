package com.pelrifen.dcstool.update;

/**
Placeholder for installing a toolkit update. Updates are installed by hand
from the release named by DcsToolUpdateChecker; nothing creates this class.
*/
public class DcsToolUpdater
{
}
